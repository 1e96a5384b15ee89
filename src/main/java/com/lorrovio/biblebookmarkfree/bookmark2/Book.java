/*
 * Represents one installed Bible module backed by a UTF-8 text data file and a binary index file.
 * Construction first reads the pipe-separated first line of the data file to get the short name,
 * title, sort name and date. It then loads the book names for that short name and builds one
 * Chapters table per book key from the byte offsets in the index. loadVerses seeks straight to a
 * book's first recorded offset and scans lines from there, while getVerse and loadHeaders work
 * through the per-book tables and the data file. Books sort and compare equal by sort name, and
 * the .dict and .sn companion paths are derived from the index path.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Book implements Comparable<Book> {

    public enum LoadState {NotLoaded, Loading, Loaded}

    private String dataPath;
    private String indexPath;
    private String title;
    private String date;
    private String sortName;
    private boolean selected;

    private String shortName;

    private String moduleKey;

    /**
     * Keyed by three-character book code in index-file order; a key that appears twice keeps only
     * the last Chapters built for it.
     */
    private LinkedHashMap<String, Chapters> chaptersByBook = new LinkedHashMap<>();

    /**
     * dataFile is the data file and indexFile is its index file.
     */
    public Book(File dataFile, File indexFile)
            throws IOException {
        LoadState loadState = LoadState.NotLoaded;

        dataPath = dataFile.getPath();
        indexPath = indexFile.getPath();

        // readHeader must run first, because loadBookDefinitions needs shortName and only the
        // header sets it.
        readHeader();

        loadBookDefinitions();
        loadIndex();

        // moduleKey is the data file name without its extension; isSnModule, searchSn,
        // lookupStrongs, isPreloaded and delete all match on it.
        moduleKey = AppUtils.getFileNameWithoutExtension(dataPath);
    }

    private void readHeader() throws IOException {
        InputStream fis = new FileInputStream(dataPath);

        Reader inputStreamReader = new InputStreamReader(
                fis, "UTF-8");
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = reader.readLine();

        // Field 0 is skipped, and fields 1 to 3 must exist or indexing throws; a fifth field, when
        // present, is the date.
        String[] fields = line.split("\\|");
        shortName = fields[1];
        title = fields[2];
        sortName = fields[3];
        if (fields.length > 4) {
            date = fields[4];
        } else {
            date = "2001-10-14"; // use default date
        }

        reader.close();

    }

    /**
     * Index layout: a 3-byte ASCII book key, then 4-byte little-endian byte offsets into the data
     * file, one per chapter, ended by -1. The outer loop stops once read reports end of file; an
     * index that ends inside a book's list throws EOFException.
     */
    private void loadIndex() throws IOException {
        int index;
        byte[] offsetBytes = new byte[4];
        byte[] keyBytes = new byte[3];
        String bookKey = "";

        FileInputStream fis = null;
        index = 0;

        String oldBookKey = "";
        fis = new FileInputStream(indexPath);
        try {
            // read returns -1 at end of file, which ends the loop once every book's offset list
            // has been consumed.
            while (fis.read(keyBytes, 0, 3) > 0) {
                bookKey = new String(keyBytes, 0, 3, "US-ASCII");

                if (bookKey == oldBookKey) {
                    index++;
                } else {
                    index = 1;
                }

                Chapters chapters = new Chapters(this, bookKey);
                this.chaptersByBook.put(bookKey, chapters);

                while (true) {

                    if (fis.read(offsetBytes, 0, 4) < 4) {
                        throw new EOFException(indexPath);
                    }

                    // Four little-endian bytes form the offset, e.g. 10 00 00 00 gives 16, the
                    // byte position of that chapter in the data file.
                    int value = ByteBuffer.wrap(offsetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (value == -1) {
                        // pad the remaining chapters of the book with empty entries
                        int chapterCount = BookChapterCounts.instance().chapterCount(bookKey);
                        // index is one past the last chapter read, so a 50-chapter book with 48
                        // offsets gets chapters 49 and 50 added with offset -1, which keeps
                        // getChapter(n) valid up to the count from BookChapterCounts.
                        for (int i = index; i <= chapterCount; i++) {
                            chapters.addChapter(bookKey, i, -1);
                        }

                        oldBookKey = bookKey;
                        break;
                    } else {
                        // Chapters are numbered from 1 in read order, matching the 1-based lookup
                        // in Chapters.getChapter.
                        chapters.addChapter(bookKey, index, value);
                        index++;
                    }

                }

            }
        } finally {
            try {
                fis.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void loadBookDefinitions() {
        // With forceReload false, a BookNames already cached for this short name is reused instead
        // of being parsed again.
        BookNames.load(shortName, false);
    }

    public boolean isSnModule() {
        return this.moduleKey.endsWith("-SN");
    }

    public int loadVerses(String firstBookKey, String lastBookKey, SearchFilter filter, Map<VerseRef, Bookmark> bookmarks) {
        // BookCode ordinals give the canonical order, so the scan covers books up to lastBookKey's
        // ordinal; e.g. GEN to DEU covers ordinals 0 to 4.
        int lastBookIndex = BookCode.valueOf(lastBookKey).ordinal();
        int count = 0;
        int offset = 0;
        FileInputStream fileInputStream = null;
        try {
            Chapters chapters = getChapters(firstBookKey);
            // Scanning starts at the first book's chapter-1 offset; a book key with no Chapters
            // makes getChapters return null, and the method reports the error and returns 0.
            offset = chapters.getChapter(1).getOffset();

            fileInputStream = new FileInputStream(getDataPath());
            FileChannel fileChannel = fileInputStream.getChannel();

            Reader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            // The position is set before the first readLine, so the buffered reader's first fill
            // starts at the offset.
            fileChannel.position(offset);
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Every line read must start with a valid BookCode name; otherwise valueOf throws,
                // the error is reported and the count so far is returned.
                String bookKey = line.substring(0, 3);
                BookCode bookCode = BookCode.valueOf(bookKey);
                int bookIndex = bookCode.ordinal();
                if (bookIndex > lastBookIndex) {
                    // we already read the last book
                    break;
                }
                Bookmark bookmark = Bookmark.parse(line);
                if (bookmark.isHeaderLike()) {
                    continue;
                }
                if (filter.matches(bookmark.getText())) {
                    VerseRef key = bookmark.getVerse();
                    // Results are keyed by verse, so a repeated VerseRef replaces the earlier
                    // bookmark while count still grows.
                    bookmarks.put(key, bookmark);
                    count++;
                    // The test is strict, so when maxCount is N the loop stops after storing the
                    // (N+1)th match.
                    if (count > AppUtils.maxCount) {
                        break;
                    }
                }
            }

            reader.close();
            fileInputStream.close();
        } catch (Exception e) {
            AppUtils.reportException(e);
        } finally {
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Book another) {
        return this.sortName.compareTo(another.sortName);
    }

    @Override
    public boolean equals(Object another) {
        // A non-Book argument makes the cast throw ClassCastException; two modules with the same
        // sort name count as equal.
        return this.sortName.equals(((Book) another).sortName);
    }

    public void delete() {
        try {
            // Each of the four files is removed in its own try, so a failure on one does not stop
            // the rest.
            File f = new File(dataPath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            File f = new File(indexPath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            File f = new File(getDictPath());
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            File f = new File(getSnPath());
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        BibleRepository.downloadedBibles.remove(this.moduleKey);
        // List removal goes through equals, so it removes the first entry with the same sort name.
        BibleRepository.bibleList.remove(this);
        // Persists the shortened list as the set of displayed Bibles.
        SettingsUtil.setDisplayBibles(BibleRepository.bibleList);
    }

    public ArrayList<VerseRef> searchSn(String code) throws java.io.FileNotFoundException {
        ArrayList<VerseRef> verses = new ArrayList<>();
        // A passage file is searched only for these two module keys; any other module gets an
        // empty list.
        if (moduleKey.equals("zh-rTW_CUV-SN") || moduleKey.equals("en_KJV-SN")) {
            PassageListLoader refLoader = new PassageListLoader(getSnPath());
            return refLoader.loadPassages(code);
        }
        return verses;
    }

    public String getDictPath() {
        // String.replace swaps every occurrence, e.g. en.idx becomes en.dict.
        return this.indexPath.replace(".idx", ".dict");
    }

    public String getDataPath() {
        return this.dataPath;
    }

    public String getModuleKey() {
        return this.moduleKey;
    }

    public String getSnPath() {
        return this.indexPath.replace(".idx", ".sn");
    }


    public Chapters getChapters(String bookKey) {
        return chaptersByBook.get(bookKey);
    }

    public BookNames getBookNames() {
        // forLanguage reloads when nothing, or an empty set, is cached for the short name.
        return BookNames.forLanguage(getShortName());
    }

    /**
     * Returns chapter headings for one book, first from data-file lines whose third field is @,
     * then from a bundled asset file if none were found or reading failed.
     */
    public ArrayList<Bookmark> loadHeaders(String bookKey) {
        ArrayList<Bookmark> headerList = new ArrayList<>();
        try {

            InputStream fis = new FileInputStream(dataPath);
            Reader streamReader = new InputStreamReader(fis, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);
            String line;

            boolean headerStarted = false;

            while ((line = reader.readLine()) != null) {
                // A book's lines are treated as one contiguous block: the first non-matching line
                // after a match ends the scan.
                if (line.startsWith(bookKey)) {
                    headerStarted = true;

                    String[] lineVariables = line.split("\\|");
                    // Here a data line reads key|chapter|@|text, e.g. GEN|1|@|The Creation (1:1)
                    // yields the heading 1 The Creation.
                    if (lineVariables[2].equals("@")) {
                        int chapterNo = Integer.parseInt(lineVariables[1]);
                        String text = lineVariables[3];

                        // Every heading shares a key at chapter 0, verse 0 and points at verse 0
                        // of its own chapter.
                        VerseRef key = new VerseRef(bookKey, 0, 0);
                        VerseRef verse = new VerseRef(bookKey, chapterNo, 0);

                        VerseRange range = new VerseRange(verse);

                        int index;
                        index = text.indexOf('(');
                        if (index >= 0) {
                            text = text.substring(0, index).trim();
                        }
                        // full-width left parenthesis
                        index = text.indexOf(65288);
                        if (index >= 0) {
                            text = text.substring(0, index).trim();
                        }
                        // A heading left empty after cutting at a parenthesis is dropped.
                        if (!text.equals("")) {
                            String headerText = String.format("%1$s %2$s", chapterNo, text);
                            headerList.add(new Bookmark(key, headerText, range, Bookmark.BookmarkKind.BibleHeader));
                        }
                    }
                } else if (headerStarted) {
                    break;
                }
            }

            reader.close();
            streamReader.close();
        } catch (Exception ex) {
            AppUtils.reportException(ex);
        }

        if (headerList.size() == 0) {
            try {
                String assetFile = BibleRepository.getChapterFolderName() + File.separator + this.getShortName() + ".txt";

                InputStream fis;
                try {
                    // When there is no per-language asset, en.txt is used; if that also fails, the
                    // outer catch reports it and the list stays empty.
                    fis = BibleBookmarkApplication.getContext().getAssets().open(assetFile);
                } catch (Exception ex) {
                    assetFile = BibleRepository.getChapterFolderName() + File.separator + "en.txt";
                    fis = BibleBookmarkApplication.getContext().getAssets().open(assetFile);
                }

                Reader streamReader = new InputStreamReader(fis, "UTF-8");
                BufferedReader reader = new BufferedReader(streamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(bookKey)) {
                        // Asset lines read key|chapter|verse|text, so these headings point at a
                        // real verse rather than verse 0.
                        String[] array = line.split("\\|");
                        int chapterNo = Integer.parseInt(array[1]);
                        int verseNo = Integer.parseInt(array[2]);
                        String headerText = array[3];
                        VerseRef key = new VerseRef(bookKey, 0, 0);
                        VerseRange range = new VerseRange(new VerseRef(bookKey, chapterNo, verseNo));
                        headerText = String.format("%1$s %2$s", chapterNo, headerText);
                        headerList.add(new Bookmark(key, headerText, range, Bookmark.BookmarkKind.BibleHeader));
                    }
                }

                reader.close();
                streamReader.close();
                fis.close();
            } catch (Exception ex) {
                AppUtils.reportException(ex);
            }
        }

        return headerList;
    }

    public String getShortName() {
        return shortName;
    }


    public String getSortName() {
        return sortName;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public String getDate() {
        return this.date;
    }

    public String getTitle() {
        return this.title;
    }


    public String lookupStrongs(String keyString) throws java.io.FileNotFoundException {
        // Each of the two modules uses its own lookup reader over the .dict file; all other
        // modules return an empty string.
        if (this.moduleKey.equals("zh-rTW_CUV-SN")) {
            SecondaryLookup lookup = new SecondaryLookup(getDictPath());
            return lookup.lookup(keyString);
        } else if (this.moduleKey.equals("en_KJV-SN")) {
            PrimaryLookup lookup = new PrimaryLookup(getDictPath());
            return lookup.lookup(keyString);
        }
        return "";
    }

    public Bookmark getVerse(VerseRef verseKey) {
        Bookmark bookmark = null;
        Chapters chapterContents = getChapters(verseKey.getBook());
        // A book this module lacks gives an empty verse.
        if (chapterContents == null) {
            return new Bookmark(verseKey, "", Bookmark.BookmarkKind.BibleText);
        }
        // Locks the book's Chapters, the same object VerseRange.getVerseTexts locks, so verse
        // reads on one book are serialized.
        synchronized (chapterContents) {
            try {
                // A chapter number outside the table throws; the catch reports it and returns an
                // empty verse instead.
                ChapterContent chapterContent = chapterContents.getChapter(verseKey.getChapter());
                bookmark = chapterContent.getVerse(verseKey.getVerse());
            } catch (Exception ex) {
                AppUtils.reportExceptionWithInfo(ex, "Bible.GetVerse()", BibleRepository.getCurrentBibleName(), verseKey.toVerseKey());

                bookmark = new Bookmark(verseKey, "", Bookmark.BookmarkKind.BibleText);
            }
        }

        return bookmark;
    }

    public boolean isPreloaded() {
        HashSet<String> supportedBibleCodes = BibleRepository.supportedBibleCodes;
        // Until the repository fills supportedBibleCodes, no module counts as preloaded.
        if (supportedBibleCodes == null) {
            return false;
        }

        return supportedBibleCodes.contains(this.moduleKey);
    }

    public boolean isSelected() {
        return selected;
    }
}
