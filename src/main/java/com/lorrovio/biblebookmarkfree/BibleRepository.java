/*
 * Holds the app's shared state in public static fields and works out where its files live: an
 * external "BibleBookmark" folder with Bibles and Profile subfolders, Profile subfolders for
 * notes, images, inline headers, maps and reading plans, and folders inside the APK assets. init
 * must run before code that relies on the caches: it loads the downloaded Bibles, reads
 * preferences, makes sure Bookmark.xml exists and parses its tag groups, then scans Profile
 * folders into verse sets and loads the content-reference map. Several helpers read index 0 of
 * bibleList as the current Bible, so that list must hold a Book first. Text sizes pass through
 * currentScale, bounded by minSize and maxSize.
 */
package com.lorrovio.biblebookmarkfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.util.AtomicFile;

import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.BookNames;
import com.lorrovio.biblebookmarkfree.bookmark2.PassageHistory;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class BibleRepository {

    /**
     * Created on first use by getInstance. The instance holds no fields of its own; all data lives
     * in the static fields.
     */
    private static BibleRepository instance;
    /**
     * Monitor for the second null check in getInstance.
     */
    private static Object lock = new Object();

    private BibleRepository() {
    }

    public static boolean displayBuiltInHeader = true;
    public static boolean displayInlineHeader = true;
    public static boolean useBuiltInHeader = true;
    public static boolean displayVerseNumber = true;
    public static boolean includeSideBySideReference = true;
    public static boolean displayBuiltInHeaderFirst = true;

    // Stroring Bibles.
    public static ArrayList<Book> bibleList;  //The first one is current Bible
    /**
     * Filled by init from the .txt Bible files. Keys are module keys, kept in sorted order by the
     * TreeMap, and the first file found for a key wins.
     */
    public static Map<String, Book> downloadedBibles;
    public static Book encrypedBible;

    public static int stayAwake;
    public static int enableChapterScroll;
    public static int enablePageUpDown;

    public static String lastSearchString;
    public static String currentLanguage;
    public static String localeCode;
    public static String assetLanguage;
    public static boolean fromMain;
    public static PassageHistory readingHistory;
    public static boolean darkBackground;
    public static boolean showBookGrid;
    public static int launchCount;

    public static String customFontPath = null;
    public static Typeface customTypeface = null;
    public static String secondFontPath = null;
    public static Typeface secondTypeface = null;
    /**
     * minSize and maxSize bound the result of computeScaledSize. interpolateSize maps a fraction
     * onto this range but does not clamp.
     */
    public static int minSize = 12;
    public static int maxSize = 72;
    public static double treasuryTapWidthRatio = 0.1;

    /**
     * Parsed from Profile/Bookmark.xml on first use and then cached until the process ends.
     */
    private static TagGroup tagGroups;
    /**
     * Parsed from the bundled scripture-category XML; loadSystemTagGroups can rebuild it on
     * demand.
     */
    private static TagGroup systemTagGroups;
    /**
     * loadTagGroups reads this after a successful parse of Bookmark.xml, so it has to be set by
     * then.
     */
    public static TagGroup bookmarkTagGroups;

    public static String dropboxBibleListUrl = "https://downloads.example/bible_list_new.txt?dl=1";

    public static int enableVerseScroll = 1;
    public static boolean reading;
    public static int leaveBookmarkPageUponOpen = 1;

    public static VerseRef currentVerse;
    public static int subVersionSpacing;
    public static int verseTextLineSpacing;
    /**
     * Cached by getAppDir once a usable folder is found; a null value is retried on every call.
     */
    public static File appDir = null;      // application external directory
    public static Set<VerseRef> selectedVerses = new HashSet();

    public static int currentScale;

    /**
     * init fills these three sets once, from file names in the Profile, InlineHeader and Image
     * folders.
     */
    public static HashSet<VerseRef> profileVerses    = null;
    public static HashSet<VerseRef> inlineVerses     = null;
    public static HashSet<VerseRef> imageVerses      = null;
    /**
     * Keyed by "BOOK:chapter:verse" of a range start; the value is the whole asset line, which
     * getContentReferences splits later.
     */
    public static HashMap<String, String> contentReferenceMap = null;
    /**
     * Language-prefixed Bible codes that init adds when the set is still null.
     */
    public static HashSet<String> supportedBibleCodes = null;
    public static boolean expandAllVerses = false;
    public static Set<VerseRef> allVerses = null;
    public static boolean showTooltipTour=false;

    public static int pindex;
    public static boolean showChineseEnglishStrongDictionary = false;

    public static HashMap<String, Pattern> searchPatterns=null;
    public static VerseRef readingProgressGreen=null;
    public static VerseRef readingProgressRed=null;
    public static VerseRef readingProgressBlue=null;
    public static int notesFontSize=0;


    public static int highlightColor1 = R.color.CuFlagGreen;
    public static int highlightColor2 = R.color.CuFlagOrange;
    public static int highlightColor3 = R.color.CuFlagPurple;
    public static int highlightColor4 = R.color.CuFlagRed;
    public static int highlightColor5 = R.color.CuFlagYellow;
    public static int highlightColor6 = R.color.CuFlagBlue;
    public static int highlightColor7 = R.color.CuFlagCyan;

    public static int defaultTextColor = -11272365;
    public static int errorColor = -9163;

    public static int grayColor = -6710836;
    public static int blueColor = -4689808;
    public static int darkColor = -4718774;
    public static int lightBlueColor = -8076801;
    public static int pinkColor = -1670174;
    public static int orangeColor = -35467;
    public static int slateColor = -4605581;
    public static int greyBlueColor = -6250336;

    public static ColorScheme settings;
    public static int mainVersionSpacing;

    public static String getCurrentBibleName(){
        // Index 0 of bibleList is the current Bible. The call throws if the list is empty or not
        // yet set.
        return bibleList.get(0).getTitle();
    }

    /**
     * Appends to bmList and bmListPath in step, so index i of one always names the entry at index
     * i of the other. The order is the built-in Google map entry with path "N/A", then the
     * matching image files in Profile/Maps, then the maps listed in the asset index.
     */
    public static void fillMapList(String prename, ArrayList<String> bmList, ArrayList<String> bmListPath) {

        bmList.add("Google " + BibleBookmarkApplication.getAppContext().getResources().getString(R.string.map));
        bmListPath.add("N/A");

        File mapsDir = BibleRepository.getMapsDir();
        // With no Maps folder in Profile, only the Google entry and the asset maps are added.
        if (mapsDir != null) {
            HashSet<String> mapExts = AppUtils.getImageExtensions();
            File mapFiles[] = mapsDir.listFiles();

            for (File f : mapFiles) {
                String path = f.getAbsolutePath();
                String name = org.apache.commons.io.FilenameUtils.getName(f.getName());
                String ext = org.apache.commons.io.FilenameUtils.getExtension(f.getName());

                // With a null prename, no file from the Profile folder is listed.
                if (prename != null) {
                    if (name.startsWith(prename) && mapExts.contains(ext)) {
                        // The label shown is the fifth dot-separated field of the file name. A
                        // name with fewer than five fields throws here.
                        String parts[] = name.split("\\.");
                        bmList.add(String.format("[%s] %s", BibleRepository.getCurrentBible().getBookNames().getBook(prename).getName(), parts[4]));
                        bmListPath.add(path);
                    }
                }
            }
        }

        // maps bundled in the asset folder
        String map_asset_path = getMapAssetPath();
        if (map_asset_path != null) {
            // Each line of index.txt is split on ':'; field 0 is the file inside the asset folder
            // and field 1 is the label.
            String index_file = map_asset_path + File.separatorChar + "index.txt";
            BufferedReader rr = null;
            try {
                rr = new BufferedReader(new InputStreamReader(BibleBookmarkApplication.getAppContext().getAssets().open(index_file)));
                String mLine;

                while ((mLine = rr.readLine()) != null) {
                    String[] fields = mLine.split(":");
                    bmList.add(fields[1]);
                    String pp = "file:///android_asset/";
                    bmListPath.add(pp + map_asset_path + File.separatorChar + fields[0]);
                }
            } catch (Exception e) {
                // Any read error, such as a missing index or a line without ':', stops asset
                // loading. Entries already added stay in both lists.
                Log.d("", "Load internal map error", e);
            } finally {
                if (rr != null) {
                    try {
                        rr.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Pads chapter and verse to three digits, so book "PSM", chapter 119, verse 5 gives
     * "PSM.119.005.txt". init parses the same three fields back out of these names.
     */
    private static String buildNoteFileName(VerseRef vr) {
        return String.format(Locale.ENGLISH, "%s.%03d.%03d.txt", vr.getBook(), vr.getChapter(), vr.getVerse());
    }

    public static File getNoteFile(VerseRef verse) {
        return new File(getProfileDir(), buildNoteFileName(verse));
    }


    /**
     * Returns null rather than a missing folder, so fillMapList can skip the profile scan.
     */
    public static File getMapsDir() {
        File ret = new File(getProfileDir(), "Maps");

        if (ret.exists())
            return ret;
        else
            return null;

    }

    /**
     * The first call parses Bookmark.xml; later calls return the cached group.
     */
    public static TagGroup getTagGroups() {
        loadTagGroups(BibleBookmarkApplication.getAppContext());
        return tagGroups;
    }

    /**
     * Passes false, so a group that is already loaded is returned as it is.
     */
    public static TagGroup getSystemTagGroups() {
        loadSystemTagGroups(BibleBookmarkApplication.getAppContext(), false);
        return systemTagGroups;
    }

    /**
     * Collects absolute paths of image files in Profile/Image whose names start with the verse's
     * key.
     */
    public static ArrayList<String> findChapterFiles(VerseRef vref) {
        ArrayList<String> retval = new ArrayList();
        HashSet<String> imageExts = AppUtils.getImageExtensions();
        String match = vref.toKey();

        for (File f : BibleRepository.getImageDir().listFiles()) {
            // The name is lowercased before the extension is taken, so "JPG" and "jpg" both match
            // the extension set.
            String ext = AppUtils.getLowerCaseExtension(f.getName().toLowerCase(Locale.ENGLISH));

            if (f.getName().startsWith(match) && imageExts.contains(ext)) {
                retval.add(f.getAbsolutePath());
            }
        }

        return retval;
    }

    public static File getReadingPlanDir() {
        return new File(getProfileDir(), "ReadingPlan");
    }

    /**
     * Opens ReadingPlan/<fname> from the assets. On failure it reports the exception and returns
     * null, so callers must check the result.
     */
    public static InputStream openReadingPlan(String fname) {
        try {
            AssetManager assets = BibleBookmarkApplication.getAppContext().getAssets();
            return assets.open("ReadingPlan" + File.separator + fname);
        } catch (Exception ex) {
            AppUtils.reportException(ex);
            return null;
        }
    }

    /**
     * Uses assetLanguage as the folder name when it is set. Otherwise it derives the folder from
     * localeCode: "zh", "zh_TW" and "zh_HK" give zh-rTW; "zh_CN" and "zh_SG" give zh-rCN; any
     * other code gives its language code. For example, "zh_SG" becomes zh-rCN and returns
     * app_lang_zhc. Any folder other than the three named ones returns the English label.
     */
    public static String getDisplayLanguage(Context act) {

        // first we get the folder name.
        String folder = assetLanguage;
        if (folder == null) {
            Locale loc = LocaleUtils.toLocale(localeCode);;
            // Locale.toString includes the region, so "zh_HK" and "zh_CN" land in different
            // branches here.
            if (loc.toString().equals("zh") || loc.toString().equals("zh_TW") || loc.toString().equals("zh_HK")) {
                folder = "zh-rTW";
            } else if ((loc.toString().equals("zh_CN")) || (loc.toString().equals("zh_SG"))) {
                folder = "zh-rCN";
            } else {
                folder = loc.getLanguage();
            }
        }

        // then we return the name instead of the code.
        if (folder.equals("zh-rTW")) {
            return act.getResources().getString(R.string.app_lang_zht);
        } else if (folder.equals("zh-rCN")) {
            return act.getResources().getString(R.string.app_lang_zhc);
        } else if (folder.equals("ko")) {
            return act.getResources().getString(R.string.app_lang_ko);
        } else {
            return act.getResources().getString(R.string.app_lang_en);
        }

    }

    /**
     * Tries <assetLanguage>_ScriptureCategory.xml first and falls back to the English file on any
     * failure. If the English file also fails, its IOException reaches the caller.
     */
    public static InputStream openBookmarkCategories() throws IOException {
        InputStream inputStream;
        try {
            inputStream = BibleBookmarkApplication.getAppContext()
                    .getAssets().open("Bookmark" + File.separator + assetLanguage + "_ScriptureCategory.xml");
        } catch (Exception e) {
            inputStream = BibleBookmarkApplication.getAppContext()
                    .getAssets().open("Bookmark" + File.separator + "en_ScriptureCategory.xml");
        }
        return inputStream;
    }

    /**
     * Reads the chapter's TSK asset file and gathers the second space-separated field of every
     * line that starts with "BOOK:CCC:VVV". For PSM 119:105, the prefix is "PSM:119:105". A
     * matching line "PSM:119:105 X" adds "X|".
     */
    public static String readTskVerseTags(Context act, VerseRef vref) {

        String retval = "";
        String toMatch = String.format(Locale.ENGLISH, "%s:%03d:%03d", vref.getBook(), vref.getChapter(), vref.getVerse());
        String fpath = BibleRepository.getTskPath(vref);
        InputStream fis = null;

        try {
            AssetManager assets = act.getAssets();
            fis = assets.open(fpath);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                if (strLine.startsWith(toMatch)) {
                    String parts[] = strLine.split(" ");
                    // Each match appends a trailing '|', so any non-empty result ends with the
                    // separator and "" means no match.
                    retval += parts[1] + "|";
                }
            }

        } catch (Exception ex) {
            // Any error, including a missing chapter file, discards partial matches and returns an
            // empty string.
            retval = "";
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                // no op.
            }
        }

        return retval;
    }

    public static String getTskPath(VerseRef vref) {
        // Return the file path for a given verse reference.  It will be in the form of:
        //   TSK/BOOK.CCC.txt
        String retval = "TSK" + File.separator + String.format(Locale.ENGLISH, "%s.%03d.txt", vref.getBook(), vref.getChapter());
        // For example, PSM chapter 119 gives "TSK/PSM.119.txt".
        return retval;
    }

    public static String getAppLanguageName(Context act) {
        // first we get the folder name.
        String folder = localeCode;

        // When localeCode is set, it is compared as is against the folder names below. Only the
        // null case goes through Locale.
        if (folder == null) {
            Locale loc = LocaleUtils.toLocale(folder);;

            if (loc.getLanguage().equals("zh") || loc.getLanguage().equals("zh_TW") || loc.getLanguage().equals("zh_HK")) {
                folder = "zh-rTW";
            } else if ((loc.getLanguage().equals("zh_CN")) || (loc.getLanguage().equals("zh_SG"))) {
                folder = "zh-rCN";
            } else {
                folder = loc.getLanguage();
            }
        }

        // then we return the name instead of the code.
        if (folder.equals("zh-rTW")) {
            return act.getResources().getString(R.string.ttl_zht);
        } else if (folder.equals("zh-rCN")) {
            return act.getResources().getString(R.string.ttl_zhc);
        } else if (folder.equals("ko")) {
            return act.getResources().getString(R.string.ttl_ko);
        } else {
            return act.getResources().getString(R.string.ttl_eng);
        }
    }
    /**
     * Synchronized, so concurrent callers run one after another. It returns false only when no app
     * folder can be found or made, and it throws when no Bible file loads. Each cache is built
     * only while it is null or empty, so a second call keeps loaded data, but currentScale is
     * reset every time.
     */
    public static synchronized boolean init(Context context) throws Exception {

        BibleRepository.getInstance();

        AppUtils.lineSeparator = java.lang.System.getProperty("line.separator");

        // Every call to init resets the text scale to 16, whatever it was before.
        BibleRepository.currentScale = 16;

        if (BibleRepository.allVerses == null) {
            BibleRepository.allVerses = new HashSet();
        }

        File appFolder = BibleRepository.getAppDir();
        // Returns before any folder is created when external storage gives no usable app folder.
        if (appFolder == null)
            return false;   // Not even exists.

        // Create folders
        AppUtils.createFolders();

        Collection<File> lvBibleFolderFileList = SettingsUtil.loadBibleFiles(context.getAssets());
        Log.d("BM", "lvBibleFolderFileList size =" + lvBibleFolderFileList.size());
        Log.d("BM", "downloadedBibles null? "+ (downloadedBibles==null));

        // Bibles are scanned only when no map exists yet or the map is empty, so a later init
        // keeps the loaded books.
        if (BibleRepository.downloadedBibles == null || BibleRepository.downloadedBibles == null || BibleRepository.downloadedBibles.size() == 0) {
            Log.d("BM", "Init downloadedBibles");
            BibleRepository.downloadedBibles = new TreeMap<String, Book>();

            for (File f : lvBibleFolderFileList) {
                String filePath = f.getAbsolutePath();

                // Only .txt files become books. The index is the same path with ".idx", so
                // "/x/NIV.txt" is paired with "/x/NIV.idx".
                if (filePath.endsWith("txt")) {
                    Book tempBible = null;
                    try {
                        File idx = new File(f.getAbsolutePath().replaceFirst(".txt", ".idx"));
                        tempBible = new Book(f, idx);

                        // When two files share a module key, the first one in the list is kept.
                        if (!BibleRepository.downloadedBibles.containsKey(tempBible.getModuleKey()))
                            BibleRepository.downloadedBibles.put(tempBible.getModuleKey(), tempBible);

                    } catch (Exception ex) {

                        // A file that fails to load as a Book is deleted along with its .idx,
                        // .dict and .sn siblings, so it is not tried again on the next start. Each
                        // delete has its own try so one failure does not stop the others.
                        try {
                            f.delete();
                        } catch (Exception e) {}


                        try {
                            File temp = new File(filePath.replaceFirst(".txt", ".idx"));
                            if (temp.exists())
                                temp.delete();

                        } catch (Exception e) {
                        }

                        try {
                            File temp = new File(filePath.replaceFirst(".txt", ".dict"));
                            if (temp.exists())
                                temp.delete();

                        } catch (Exception e) {
                        }


                        try {
                            File temp = new File(filePath.replaceFirst(".txt", ".sn"));
                            if (temp.exists())
                                temp.delete();

                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // An empty map here means not one Bible could be loaded, and init aborts with an
        // exception.
        if (BibleRepository.downloadedBibles == null || BibleRepository.downloadedBibles.size() == 0 ) {
            throw new Exception("Cannot copy default Bibles to local system.");
        }

        SharedPreferences settings = context.getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE);
        SettingsUtil.loadPreferences(settings);

        // The bookmark file must exist before loadTagGroups opens it.
        BibleRepository.ensureBookmarkFile();
        BibleRepository.loadTagGroups(context);

        if (BibleRepository.profileVerses == null) {
            BibleRepository.profileVerses = new HashSet();
            // Note files named like "PSM.119.105.txt" become VerseRef(PSM, 119, 105). Names whose
            // first three dot fields do not parse are skipped silently.
            String mfList[] = BibleRepository.getProfileDir().list();

            for (String fName : mfList) {
                if (fName.toUpperCase(Locale.ENGLISH).endsWith(".TXT")) {
                    try {
                        String parts[] = fName.split("\\.");
                        VerseRef vref = new VerseRef(parts[0],
                                Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]));
                        BibleRepository.profileVerses.add(vref);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        if (BibleRepository.inlineVerses == null) {
            BibleRepository.inlineVerses = new HashSet();
            // Same naming and parsing as the note files, but read from the InlineHeader folder.
            String mfList[] = BibleRepository.getInlineHeaderDir().list();

            for (String fName : mfList) {
                if (fName.toUpperCase(Locale.ENGLISH).endsWith(".TXT")) {
                    try {
                        String parts[] = fName.split("\\.");
                        VerseRef vref = new VerseRef(parts[0],
                                Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]));
                        BibleRepository.inlineVerses.add(vref);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        if (BibleRepository.imageVerses == null) {

            HashSet<String> imageExts = AppUtils.getImageExtensions();

            BibleRepository.imageVerses = new HashSet();
            // Image names give their verse from the first three dot fields, and a verse is kept
            // only when SettingsUtil.isAdvancedType accepts it.
            String mfList[] = BibleRepository.getImageDir().list();

            for (String fName : mfList) {
                String checkExt = org.apache.commons.io.FilenameUtils.getExtension(fName).toLowerCase(Locale.ENGLISH);

                if (imageExts.contains(checkExt)) {
                    String parts[] = fName.split("\\.");
                    try {
                        VerseRef vref = new VerseRef(parts[0],
                                Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]));

                        if (SettingsUtil.isAdvancedType(vref))
                            BibleRepository.imageVerses.add(vref);

                    } catch (Exception ex) {
                    }
                }
            }
        }

        // now we set the content references
        if (BibleRepository.contentReferenceMap == null) {
            BibleRepository.contentReferenceMap = new HashMap<String, String>();
            String filename = BibleRepository.getContentReferenceFolder() + File.separator + "ContentReference.txt";
            InputStream is = null;
            BufferedReader reader = null;

            try {
                is = context.getAssets().open(filename);
                InputStreamReader in = new InputStreamReader(is, "UTF-8");
                reader = new BufferedReader(in);
                String line;

                while ((line = reader.readLine()) != null) {
                    // The text before the first comma is a verse-range key, and the map key is
                    // built from that range's start. A line without a comma throws, which stops
                    // loading with the lines read so far kept. A later line with the same start
                    // replaces an earlier one.
                    String key = line.substring(0, line.indexOf(','));
                    VerseRange toCache = new VerseRange(key);
                    String mkey = toCache.start.getBook() + ":" + toCache.start.getChapter() + ":" + toCache.start.getVerse();

                    BibleRepository.contentReferenceMap.put(mkey, line);
                }

                is.close();
            } catch (Exception ex) {
                AppUtils.reportException(ex);
            }
        }

        if (BibleRepository.supportedBibleCodes == null) {
            // Codes take the form <asset language folder>_<Bible>, for example "zh-rTW_CUV".
            BibleRepository.supportedBibleCodes = new HashSet();
            // English
            BibleRepository.supportedBibleCodes.add("en_NASB");
            BibleRepository.supportedBibleCodes.add("en_NIV");
            BibleRepository.supportedBibleCodes.add("en_NRSV");

            // Spanish
            BibleRepository.supportedBibleCodes.add("es_NVI");

            // French
            BibleRepository.supportedBibleCodes.add("fr_Segond21");

            // Japanese
            BibleRepository.supportedBibleCodes.add("ja_JLB");

            // Russian
            BibleRepository.supportedBibleCodes.add("ru_RST");

            // Swedish
            BibleRepository.supportedBibleCodes.add("sv_Svenska1917");
            BibleRepository.supportedBibleCodes.add("sv_SwedishBible");

            //Ukrainian
            BibleRepository.supportedBibleCodes.add("uk_KJV");

            //Chinese
            BibleRepository.supportedBibleCodes.add("zh-rCN_CCV");
            BibleRepository.supportedBibleCodes.add("zh-rCN_CNV");
            BibleRepository.supportedBibleCodes.add("zh-rCN_CUV");
            BibleRepository.supportedBibleCodes.add("zh-rCN_CUVNP");
            BibleRepository.supportedBibleCodes.add("zh-rCN_RCUV");
            BibleRepository.supportedBibleCodes.add("zh-rCN_TCV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_CCV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_CNV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_CUV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_CUVNP");
            BibleRepository.supportedBibleCodes.add("zh-rTW_RCUV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_TCV");
            BibleRepository.supportedBibleCodes.add("zh-rTW_WENLI");
        }

        return true;

    }

    /**
     * Scales from the current value and stores the result, so repeated calls compound. For
     * example, 16 × 1.5 gives 24, which is kept as the new scale.
     */
    public static int updateScaledHeight(double input) {
        int curHeight = computeScaledSize(input);
        setCurrentScale(curHeight);

        return curHeight;
    }

    public static void setCurrentScale(int curHeight) {
        currentScale = curHeight;
    }

    // Maps a fraction of the range onto a size between minSize and maxSize
    public static int interpolateSize(double percentage) {

        // Truncates toward zero without clamping. For example, 0.5 gives 12 + 60 × 0.5 = 42, while
        // a fraction above 1 gives a size above maxSize.
        int currentHeight = (int) ((double) minSize + (double) (maxSize - minSize) * percentage);
        setCurrentScale(currentHeight);

        return currentHeight;
    }


    /**
     * The path is stored even when it is not a readable file; in that case the previous
     * customTypeface stays in place. Only null clears the typeface.
     */
    public static void setFontPath(String filePath) {

        customFontPath = filePath;

        if (filePath == null){
            customTypeface = null;
            return;
        }

        File tempFile = new File(customFontPath);
        if(tempFile.exists() && tempFile.canRead() && !tempFile.isDirectory())
        {
            customTypeface = Typeface.createFromFile(tempFile);
        }
    }
    /**
     * Works the same way as setFontPath, for the second font.
     */
    public static void setSecondFontPath(String filePath) {

        secondFontPath = filePath;

        if (filePath == null){
            secondTypeface = null;
            return;
        }

        File tempFile = new File(secondFontPath);
        if(tempFile.exists() && tempFile.canRead() && !tempFile.isDirectory())
        {
            secondTypeface = Typeface.createFromFile(tempFile);
        }
    }

    /**
     * Multiplies the current scale, truncates, then clamps into minSize..maxSize without storing
     * the result. With scale 16, an input of 5 gives 80, clamped to 72, and an input of 0.5 gives
     * 8, raised to 12.
     */
    public static int computeScaledSize(double input) {

        int curHeight = (int) ((double) currentScale * input);
        return Math.min(Math.max(curHeight, minSize), maxSize);
    }

    public static int getCurrentScale() {
        return currentScale;
    }

    /**
     * Index 0 is the current Bible; this throws when bibleList is empty.
     */
    public static Book getCurrentBible() {
        return BibleRepository.bibleList.get(0);
    }

    /**
     * Copies a default Bookmark.xml from assets only when the file is missing, so an existing file
     * is never overwritten. The Chinese default is chosen by the device locale's language alone,
     * so every "zh" region gets zh_Bookmark.xml.
     */
    public static void ensureBookmarkFile() throws IOException {

        File bookmarkFile = new File(getProfileDir(), "Bookmark.xml");

        if (!bookmarkFile.exists()) {
            InputStream inputStream = null;
            Locale loc = Locale.getDefault();
            if (loc != null) {
                // language code
                String language = loc.getLanguage();
                if (language != null) {
                    if (language.equals("zh")) {
                        File targetFile = new File("Bookmark", "zh_Bookmark.xml");
                        inputStream = BibleBookmarkApplication.getAppContext().getAssets().open(targetFile.getPath());
                    }
                }
            }

            if (inputStream == null) {
                File targetFile = new File("Bookmark", "en_Bookmark.xml");
                inputStream = BibleBookmarkApplication.getAppContext().getAssets().open(targetFile.getPath());
            }

            AppUtils.copyStreamToFile(inputStream, bookmarkFile.toString());
        }
    }

    public static void loadSystemTagGroups(Context act, boolean forceRefresh) {
        // A new group is assigned before parsing, so after a failed parse the partly filled group
        // stays cached until a forced refresh.
        if (systemTagGroups == null || forceRefresh) {
            systemTagGroups = new TagGroup("SystemTagGroups");
            InputStream is = null;
            try {
                is = openBookmarkCategories();
                // Category names are parsed for the display language that getDisplayLanguage
                // resolves.
                TagGroup.parseXml(BibleRepository.getDisplayLanguage(act), systemTagGroups, is);
            } catch (Exception ex) {
                AppUtils.reportException(ex);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private static void loadTagGroups(Context context) {
        if (tagGroups == null) {
            // The loop ends only through a break, reached once Bookmark.xml parses. A missing file
            // is seeded with the default first. A parse that returns false deletes the file and
            // copies the default back in before the next pass. A thrown exception deletes it once
            // too, so the default is read next; a second one ends the loop.
            boolean replaced = false;
            while (true) {
                // A fresh group on each pass ensures that a failed parse leaves no partial entries
                // behind.
                tagGroups = new TagGroup("TagGroups");

                InputStream publicInput = null;
                // Wrapping the file in AtomicFile means openRead uses a leftover backup if one
                // exists, and delete removes the file together with that backup.
                AtomicFile sf = new AtomicFile(new File(getProfileDir(), "Bookmark.xml"));

                try {
                    ensureBookmarkFile();
                    publicInput = sf.openRead();

                    if (TagGroup.parseXml(BibleRepository.getAppLanguageName(context), tagGroups, publicInput)) {
                        // Makes sure the LIGHTPINK and POWDERBLUE colour tags exist after a
                        // successful parse, adding them only when missing.
                        if (bookmarkTagGroups.getChildNamed(ThemeColor.LIGHTPINK.toString()) == null)
                            bookmarkTagGroups.createChild(ThemeColor.LIGHTPINK.toString());

                        if (bookmarkTagGroups.getChildNamed(ThemeColor.POWDERBLUE.toString()) == null)
                            bookmarkTagGroups.createChild(ThemeColor.POWDERBLUE.toString());
                        break;
                    } else {
                        // unreadable bookmark file: replace it with the default one
                        sf.delete();
                        ensureBookmarkFile();
                    }

                } catch (Exception ex) {
                    AppUtils.reportException(ex);
                    if (replaced)
                        break;
                    // The first exception deletes the file, so ensureBookmarkFile on the next pass
                    // copies the default back in before reading.
                    replaced = true;
                    sf.delete();
                } finally {
                    try {
                        if (publicInput != null) {
                            publicInput.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // otherwise this is an error, but we try again.
            }
            // The colour and verse indexes are rebuilt once the final tag groups are in place.
            TagGroup.rebuildColorIndex();
            TagGroup.rebuildVerseGroups();
        }
    }
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Both folders are resolved against getAppDir on every call.
     */
    public static File getBiblesDir() {
        return new File(getAppDir(), "Bibles");
    }

    public static File getProfileDir() {
        return new File(getAppDir(), "Profile");
    }

    /**
     * Uses the "BibleBookmark" folder on external storage, creating it when absent. It returns
     * null when storage is not mounted or the folder cannot be made or written, and a null result
     * is not cached, so the next call tries again.
     */
    public static File getAppDir() {
        if (appDir != null)
            return appDir;

        if ((appDir == null) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), "BibleBookmark");
            if (dir.exists()) {
                appDir = dir;
            } else if (dir.mkdirs()) {
                if (dir.exists() && dir.canWrite() && dir.canWrite() && dir.isDirectory()) {
                    appDir = dir;
                } else {
                    Log.d("BibleBookmark", "Folder has some permission problem: " + AppUtils.describeFile(dir));
                }
            } else {
                Log.d("BibleBookmark", "Cannot mkdir: " + AppUtils.describeFile(dir));
            }
        }

        return appDir;
    }

    public static String getMapAssetPath() {

        // Simplified-Chinese Bibles share the traditional-Chinese map folder.
        String nm = BibleRepository.getCurrentBible().getShortName();
        if (nm.equals("zh-rCN")) {
            nm = "zh-rTW";
        }


        String pp = "Maps" + File.separatorChar + nm;

        // The path is dropped only when listing the folder throws; otherwise "Maps/<name>" is
        // returned as it is.
        try {
            String[] list = BibleBookmarkApplication.getAppContext().getAssets().list(pp);
        } catch (Exception ex) {
            pp = null;
        }

        return pp;

    }


    /**
     * Searches bibleList, not downloadedBibles, matching module keys case-insensitively. It
     * returns the first match, or null when none matches.
     */
    public static Book findBibleByName(String moduleKey) {
        for (Book lvBible : BibleRepository.bibleList) {
            if (lvBible.getModuleKey().equalsIgnoreCase(moduleKey)) {
                return lvBible;
            }
        }
        return null;
    }

    public static BookNames getBookCatalog(){
        // Book names come from the current Bible's language, so this needs a non-empty bibleList.
        return BookNames.forLanguage(BibleRepository.getCurrentBible().getShortName());
    }

    /**
     * Looks up the line that init stored under the verse's key, so toVerseKey must produce the
     * same "BOOK:chapter:verse" form. Each non-empty comma field becomes a range, including the
     * first field the key came from, and the list is sorted by VerseRange's natural order. An
     * empty list comes back when the map is not loaded or has no entry.
     */
    public static ArrayList<VerseRange> getContentReferences(VerseRef vr) {
        ArrayList<VerseRange> retval = new ArrayList();
        if (contentReferenceMap != null) {
            String key = vr.toVerseKey();
            String vals = BibleRepository.contentReferenceMap.get(key);
            if (vals != null) {
                String parts[] = vals.split(",");
                for (String verseKey : parts) {
                    if (!verseKey.equals("")) {
                        VerseRange toCache = new VerseRange(verseKey);
                        retval.add(toCache);
                    }
                }
            }
            Collections.sort(retval);
        }

        return retval;
    }

    public static String getContentReferenceFolder() {
        return "ContentReference";
    }

    public static VerseRange getDailyVerse(Context act, Date testDate) {
        VerseRef idx = null;
        VerseRef idx2 = null;
        // Today's "MMdd" text is matched against the start of each line. A line that starts with
        // today's MMdd and carries "PSM:119:105-107" after the '|' gives the range PSM 119:105 to
        // 119:107.
        String date = new SimpleDateFormat("MMdd", Locale.ENGLISH).format(testDate);
        String filename = BibleRepository.getDailyVerseFolder() + File.separator + "DailyVerse.txt";
        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = act.getAssets().open(filename);
            InputStreamReader in = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(in);
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.startsWith(date)) {
                    String verseKey = line.split("\\|")[1];
                    String parts[] = verseKey.split(":");
                    String book = parts[0];
                    int chapter = Integer.parseInt(parts[1]);
                    String vparts = parts[2];
                    int vfrom;
                    int vto;

                    if (vparts.contains("-")) {
                        String vsplit[] = vparts.split("\\-");
                        vfrom = Integer.parseInt(vsplit[0]);
                        vto = Integer.parseInt(vsplit[1]);
                    } else {
                        // Without a '-', the verse part is a single verse used for both ends.
                        vfrom = vto = Integer.parseInt(vparts);
                    }

                    idx = new VerseRef(book, chapter, vfrom);
                    idx2 = new VerseRef(book, chapter, vto);
                    break;
                }
            }

            // When no line matches, both ends stay null and the range is built from them.
            is.close();
        } catch (Exception ex) {
            // Any read or parse error falls back to PSM 119:105 as a one-verse range.
            idx = new VerseRef("PSM", 119, 105);
            idx2 = new VerseRef("PSM", 119, 105);
        }

        return new VerseRange(idx, idx2);
    }

    public static String getDailyVerseFolder() {
        return "DailyVerse";
    }

    private static String buildImageFileName(VerseRef vr) {
        // The timestamp is in seconds, so two images taken for the same verse within one second
        // get the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timeStamp = df.format(new Date());

        return String.format(Locale.ENGLISH, "%s.%s.jpg", vr.toKey(), timeStamp);
    }

    /**
     * Creates Profile/Image when it is missing. If mkdirs fails, the error is reported but the
     * File is still returned.
     */
    public static File getImageFile(VerseRef vr) {
        File f = BibleRepository.getImageDir();
        if (!f.exists()) {
            boolean suc = f.mkdirs();
            if (!suc) {
                String msg = "ProfileImageFolder=" + f.getAbsolutePath();
                AppUtils.reportExceptionWithInfo(new Exception("GetImageFiles mkdirs error"), msg);
            }
        }


        return new File(BibleRepository.getImageDir(), buildImageFileName(vr));
    }

    public static File getImageDir() {
        return new File(BibleRepository.getProfileDir(), "Image");
    }


    /**
     * Uses the same "BOOK.CCC.VVV.txt" form as the note files, which lets init parse inline-header
     * names the same way.
     */
    private static String buildInlineFileName(VerseRef vr) {
        return String.format(Locale.ENGLISH, "%s.%03d.%03d.txt", vr.getBook(), vr.getChapter(), vr.getVerse());
    }

    public static File getInlineHeaderFile(VerseRef vr) {
        return new File(BibleRepository.getInlineHeaderDir(), buildInlineFileName(vr));
    }

    public static File getInlineHeaderDir() {
        return new File(BibleRepository.getProfileDir(), "InlineHeader");
    }

    /**
     * Checks for null both outside and inside the lock, so the lock is taken only while the
     * instance has not been created yet.
     */
    public static BibleRepository getInstance() {
        if (BibleRepository.instance == null) {
            synchronized (lock) {
                if (BibleRepository.instance == null) {
                    BibleRepository.instance = new BibleRepository();
                }
            }
        }
        return BibleRepository.instance;
    }

    public static String getMapLocationName() {
        return "MapLocation";
    }

    public static String getChapterFolderName() {
        return "Chapter0";
    }

}
