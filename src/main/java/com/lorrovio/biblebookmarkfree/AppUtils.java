/*
 * Static helpers shared across the app: stream copying to files, error reporting through Firebase
 * Crashlytics and a finishing error dialog, creation of the app's storage folders, storage and
 * screen measurements, a locale-aware collator, and builders for Intents that open MainActivity or
 * StrongDictionaryActivity at a verse. The collator and defaultLocale are shared static state:
 * getCollator builds them lazily through initCollator from BibleRepository.localeCode, and
 * initCollator can be called again to rebuild them for a new language. Note and file reads return
 * an empty string instead of throwing, and createFolders stops at the first folder it cannot make.
 */
package com.lorrovio.biblebookmarkfree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class AppUtils {
    /**
     * Starts as English and is replaced by initCollator with the locale chosen from
     * BibleRepository.localeCode, so it only reflects the app language after the collator has been
     * built.
     */
    public static Locale defaultLocale = Locale.ENGLISH;

    public static String lineSeparator;

    /**
     * Three dashes followed by the platform line separator, which is "\n" on Android.
     */
    public static String separatorLine = "---" + System.getProperty("line.separator");

    /**
     * Copies is into file in 1024-byte chunks, replacing any existing file content. It closes both
     * streams, also on an error, so the caller must not reuse is afterwards.
     */
    public static void copyStream(InputStream is, File file)
            throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte buf[] = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1)
                out.write(buf, 0, len);
            out.flush();
        } finally {
            is.close();
            out.close();
        }
    }

    /**
     * Convenience overload that resolves filepath to a File; the copying and stream-closing rules
     * are those of copyStream.
     */
    public static void copyStreamToFile(InputStream is, String filepath)
            throws IOException {
        File file = new File(filepath);
        copyStream(is, file);
    }

    public static int maxCount = 200;

    /**
     * Records ex with Crashlytics, then builds but does not show an error dialog whose OK button
     * finishes activity, so the caller must call show(). A Crashlytics failure is only printed, so
     * the dialog is still returned.
     */
    public static AlertDialog createErrorDialog(final Activity activity, Exception ex) {
        try
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            System.out.println(e);
        }

        // Wrapping the activity with ErrorDialogTheme styles this dialog without changing the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.ErrorDialogTheme));
        builder.setIcon(R.drawable.ic_error);
        builder.setTitle(R.string.error_title);
        builder.setMessage("Sorry, A critical error occurred: " + ex.getMessage());
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });

        return builder.create();
    }

    public static void reportException(Exception ex){
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    /**
     * Sends ex to Crashlytics; a null logInfo array is accepted.
     */
    public static void reportExceptionWithInfo(Exception ex, String... logInfo){
        if (logInfo != null) {
            for (int index = 0; index < logInfo.length; index ++) {
            }
        }
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    /**
     * Converts dp to pixels by scaling with the display density and adding 0.5 before truncation,
     * which rounds to the nearest pixel for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 =
     * 5 px.
     */
    public static int dpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }

    /**
     * Creates the Bible, profile, image, reading-plan and inline-header folders in that order when
     * they are missing. The first mkdirs failure is reported to Crashlytics with the path and
     * describeFile output, then thrown as an Exception with a localized message. Folders made
     * before it stay in place, and later ones are not attempted.
     */
    public static void createFolders() throws Exception {
        File file = BibleRepository.getBiblesDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppUtils.reportExceptionWithInfo(new Exception("BibleFolder mkdirs error"), file.getAbsolutePath(), AppUtils.describeFile(file));
                throw new Exception(BibleBookmarkApplication.getInstance().getResources()
                        .getString(R.string.CannotCreateFolder, "Bible"));
            }
        }
        file = BibleRepository.getProfileDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppUtils.reportExceptionWithInfo(new Exception("ProfileFolder mkdirs error"), file.getAbsolutePath(), AppUtils.describeFile(file));
                throw new Exception(BibleBookmarkApplication.getInstance().getResources()
                        .getString(R.string.CannotCreateFolder, "Profile"));
            }
        }
        file = BibleRepository.getImageDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppUtils.reportExceptionWithInfo(new Exception("ProfileImageFolder mkdirs error"), file.getAbsolutePath(), AppUtils.describeFile(file));
                throw new Exception(BibleBookmarkApplication.getInstance().getResources()
                        .getString(R.string.CannotCreateFolder, "Image"));
            }
        }
        file = BibleRepository.getReadingPlanDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppUtils.reportExceptionWithInfo(new Exception("ReadingPlanFolder mkdirs error"), file.getAbsolutePath(), AppUtils.describeFile(file));
                throw new Exception(BibleBookmarkApplication.getInstance().getResources()
                        .getString(R.string.CannotCreateFolder, "ReadingPlan"));
            }
        }
        file = BibleRepository.getInlineHeaderDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppUtils.reportExceptionWithInfo(new Exception("InlineHeaderFolder mkdirs error"), file.getAbsolutePath(), AppUtils.describeFile(file));
                throw new Exception(BibleBookmarkApplication.getInstance().getResources()
                        .getString(R.string.CannotCreateFolder, "InlineHeaderFolder"));
            }
        }
    }

    // Return available storage
    @TargetApi(18)
    public static long getAvailableStorageMb() {

        // The fallback of 1000 MB is returned when the external storage path or StatFs fails, so
        // callers get an estimate rather than an error.
        long availableMb = 1000;
        try {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            StatFs stat = new StatFs(path);
            // API 18 added the long getters. The older branch casts both int values to long before
            // multiplying, so large volumes do not overflow int. For example, 2,000,000 free
            // blocks of 4096 bytes is 8,192,000,000 bytes, and dividing by 1,048,576 gives 7812 MB
            // after integer truncation.
            if (Build.VERSION.SDK_INT >= 18) {
                availableMb = stat.getAvailableBlocksLong()
                        * stat.getBlockSizeLong() / (1024 * 1024);
            } else {
                availableMb = ((long) stat.getAvailableBlocks())
                        * ((long) stat.getBlockSize()) / (1024 * 1024);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return availableMb;
    }

    /**
     * Builds the collator on first use; later calls return the same instance until initCollator
     * runs again.
     */
    public static RuleBasedCollator getCollator() {
        if (AppUtils.collator == null) {
            AppUtils.initCollator();
        }
        return AppUtils.collator;
    }

    /**
     * Lower-cases with a fixed English locale, so "JPG" becomes "jpg" whatever the device language
     * is, matching the entries of getImageExtensions.
     */
    public static String getLowerCaseExtension(String fileName) {
        return org.apache.commons.io.FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Strips the text after the last dot of the file's name, so "/a/b/Gen.v1.txt" gives "Gen.v1".
     * The name must contain a dot, because lastIndexOf otherwise returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileNameWithoutExtension(String filepath) {
        File file = new File(filepath);
        String filename = file.getName();
        int pos = filename.lastIndexOf(".");
        String name = filename.substring(0, pos);
        return name;
    }

    /**
     * Shared with defaultLocale and written only by initCollator.
     */
    private static RuleBasedCollator collator = null;

    /**
     * Maps the stored language code to a Locale and treats a null code as empty. Any code not
     * listed, including regional codes other than the two Chinese forms, falls back to the device
     * default and then to English.
     */
    private static Locale getAppLocale() {
        Locale locale = null;
        String languageValue = BibleRepository.localeCode == null ? "" : BibleRepository.localeCode;
        if (languageValue.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (languageValue.equals("zh-rCN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageValue.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (languageValue.equals("fr")) {
            locale = Locale.FRENCH;
        } else if (languageValue.equals("de")) {
            locale = Locale.GERMAN;
        } else if (languageValue.equals("it")) {
            locale = Locale.ITALIAN;
        } else if (languageValue.equals("ja")) {
            locale = Locale.JAPANESE;
        } else if (languageValue.equals("ko")) {
            locale = Locale.KOREAN;
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Sets defaultLocale and the collator together so both describe the same language; the cast
     * relies on Collator.getInstance returning a RuleBasedCollator for that locale.
     */
    public static void initCollator() {
        defaultLocale = getAppLocale();
        collator = (RuleBasedCollator) Collator.getInstance(defaultLocale);
    }

    /**
     * Returns {width, height} in pixels for the default display. From API 13 it reads them through
     * Display.getSize, and before that through the older getWidth and getHeight.
     */
    @TargetApi(13)
    public static int[] getScreenSize(Activity activity) {
        int w = 0;
        int h = 0;
        if (Build.VERSION.SDK_INT >= 13) {
            Display d = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            w = size.x;
            h = size.y;
        } else {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();
        }
        return new int[]{w, h};
    }

    /**
     * Returns a new mutable set on each call, all in lower case, so test it against
     * getLowerCaseExtension rather than a raw extension.
     */
    public static HashSet<String> getImageExtensions() {
        HashSet<String> imageExtensions = new HashSet<String>();
        imageExtensions.add("gif");
        imageExtensions.add("png");
        imageExtensions.add("bmp");
        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        return imageExtensions;
    }

    /**
     * Produces the absolute path and Y or N flags for write, read, directory and file, with each
     * line ended by lineSeparator; createFolders uses it as extra context when it reports a folder
     * error.
     */
    public static String describeFile(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(file.getAbsolutePath())
                    .append(AppUtils.lineSeparator).append("CanWrite = ")
                    .append((file.canWrite() ? "Y" : "N"))
                    .append(AppUtils.lineSeparator).append("CanRead = ")
                    .append((file.canRead() ? "Y" : "N"))
                    .append(AppUtils.lineSeparator).append("IsDir = ")
                    .append((file.isDirectory() ? "Y" : "N"))
                    .append(AppUtils.lineSeparator).append("IsFile = ")
                    .append((file.isFile() ? "Y" : "N"))
                    .append(AppUtils.lineSeparator);
        } catch (Exception e) {
            sb.append("Cannot ShowFileInfo: ");
            if (file != null)
                file.getAbsolutePath();
        }

        return sb.toString();
    }

    /**
     * Formats the current time with millisecond precision in 24-hour form; the fixed English
     * locale keeps digits and separators the same on every device.
     */
    public static String getTimestamp() {
        long ts = System.currentTimeMillis();
        Date date = new Date(ts);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.ENGLISH);
        return df.format(date);
    }

    /**
     * The Intent carries both the combined verse key and the separate book, chapter and verse
     * numbers, with DisplayContext set to the SideBySideReference name.
     */
    public static Intent createVerseIntent(Context activity, VerseRef verseRef) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("DisplayContext",
                MainActivity.DisplayContext.SideBySideReference.toString());
        intent.putExtra("VerseKey", verseRef.toVerseKey());
        intent.putExtra("BookKey", verseRef.getBook());
        intent.putExtra("ChapterNumber", verseRef.getChapter());
        intent.putExtra("VerseNumber", verseRef.getVerse());
        return intent;
    }

    public static Intent createTreasuryIntent(Context activity,
                                              VerseRef verseRef) {
        // An empty tag list means the verse has no cross references.
        String list = BibleRepository.readTskVerseTags(activity, verseRef);
        if (!list.equals("")) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("DisplayContext",
                    MainActivity.DisplayContext.TreasuryOfScriptureKnowledge
                            .toString());
            intent.putExtra("VerseList", list);
            intent.putExtra("BookKey", verseRef.getBook());
            intent.putExtra("ChapterNumber", verseRef.getChapter());
            intent.putExtra("VerseNumber", verseRef.getVerse());
            return intent;
        } else {
            // Callers must check for null: when there are no cross references, a toast is shown
            // here and no Intent is built.
            Toast.makeText(activity,
                    activity.getResources()
                            .getString(R.string.NoCrossReference),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Builds an Intent for StrongDictionaryActivity with the Bible key, the verse location and the
     * Strong's number; the context is only used to address the activity class.
     */
    public static Intent createStrongIntent(Context appContext, String bibleKey,
                                            VerseRef verseref, String strongNumber) {
        Intent intent = new Intent(appContext, StrongDictionaryActivity.class);
        intent.putExtra("BibleKey", bibleKey);
        intent.putExtra("BookKey", verseref.getBook());
        intent.putExtra("ChapterNumber",
                verseref.getChapter());
        intent.putExtra("VerseNumber", verseref.getVerse());
        intent.putExtra("StrongNumber", strongNumber);
        return intent;
    }

    /**
     * Reads the inline-header file for the verse and trims it. A missing file or a read failure
     * yields an empty string, so empty means either no note or an unreadable one.
     */
    public static String readNoteText(VerseRef verseRef) {
        File file = BibleRepository.getInlineHeaderFile(verseRef);
        String verseText = "";
        if (file.exists()) {
            verseText = readFileText(file);
            verseText = verseText.trim();
        }
        return verseText;
    }

    /**
     * Reads the whole file as UTF-8 through AtomicFile. Any exception is printed and the empty
     * string is returned, because verseText is only assigned after a full read. The stream is
     * closed in finally, and a failure to close is ignored.
     */
    public static String readFileText(File file) {
        InputStream is = null;
        String verseText = "";
        try {
            androidx.core.util.AtomicFile baseFile = new androidx.core.util.AtomicFile(file);
            is = baseFile.openRead();
            verseText = org.apache.commons.io.IOUtils.toString(is, "UTF8");
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception exc) {
                }
            }
        }
        return verseText;
    }

    /**
     * Keeps only the size bits of screenLayout, so the result compares against
     * Configuration.SCREENLAYOUT_SIZE_SMALL, NORMAL, LARGE, XLARGE or UNDEFINED.
     */
    public static int getScreenLayout(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        return screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * With force, the prompt dialog is shown at once. Otherwise the reminder dialog appears only
     * when FontUtils.shouldShowPrompt agrees, and nothing is shown if it does not.
     */
    public static void showPromptDialog(final Activity activity, boolean force) {
        FontUtils fu = new FontUtils(activity);
        if (force) {
            fu.createPromptDialog().show();
        } else if (fu.shouldShowPrompt()) {
            fu.createReminderDialog().show();
        }
    }

    /**
     * Always returns false, so callers testing it get the non-premium result.
     */
    public static boolean isPremium() {
        return false;
    }
}
