/*
 * Checks the storage and parsing layer below the screens: the first-start copy of the bundled
 * Bible, and reading chapters and verses from its text and index files. It also covers saving and
 * reloading tags in Bookmark.xml, the cross-reference lookup, verse range parsing and formatting,
 * and the sorted line index. Each test starts from freshStart, so BibleRepository's static caches
 * are empty and the storage is new; most call init before reading.
 */
package com.lorrovio.biblebookmarkfree.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.Chapters;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SortedFileIndex;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStart();
    }

    @Test
    public void firstStartCopiesTheBundledBibleAndReadsMatthewOne() throws Exception {
        File bibles = BibleRepository.getBiblesDir();
        bibles.mkdirs();
        File lonely = new File(bibles, "en_XYZ.txt");   // a module without its .idx is removed
        FileUtils.writeStringToFile(lonely, "en_XYZ|en|X|X\n", "UTF-8");

        // init returns true on this first start, having copied the bundled module and removed the
        // stray one.
        assertTrue(BibleRepository.init(app));

        assertTrue(new File(bibles, "en_KJV.txt").isFile());
        assertTrue(new File(bibles, "en_KJV.idx").isFile());
        assertFalse(lonely.exists());
        Book bible = BibleRepository.getCurrentBible();
        assertEquals("en_KJV", bible.getModuleKey());
        assertEquals(new VerseRef("MAT", 1, 1), BibleRepository.readingHistory.latest());
        // getItems holds only the verses, so index 20 is verse 21; getAllItems also holds the
        // heading, which comes first.
        ArrayList<Bookmark> verses = bible.getChapters("MAT").getChapter(1).getItems();
        assertEquals(25, verses.size());
        assertTrue(verses.get(0).getText().startsWith("This is the record of the family of Jesus"));
        assertEquals(new VerseRef("MAT", 1, 21), verses.get(20).getVerse());
        assertEquals("The Family Line of Jesus", bible.getChapters("MAT").getChapter(1).getAllItems().get(0).getText());
    }

    @Test
    public void bookmarkAddedToATagIsSavedAndLoadsAgain() throws Exception {
        BibleRepository.init(app);
        TagGroup faith = BibleRepository.getTagGroups().createChild("Faith");
        faith.addVerses(Arrays.asList(new VerseRef("JHN", 3, 16), new VerseRef("JHN", 3, 17)));
        faith.save();

        File file = new File(BibleRepository.getProfileDir(), "Bookmark.xml");
        // Two adjacent verses are saved as one Bookmark with a Start and an End element.
        assertTrue(FileUtils.readFileToString(file, "UTF-8").contains("<TagGroup name=\"Faith\"><Bookmark>"
                + "<Start Book=\"JHN\" Chapter=\"3\" Verse=\"16\"/><End Book=\"JHN\" Chapter=\"3\" Verse=\"17\"/>"));
        // Dropping the cached tree makes the next lookup parse the file just written.
        TestSupport.forgetLoadedTags();

        TagGroup loaded = TagGroup.findByPath("My Bookmarks/Faith");
        // The saved range expands back into both verses, and getGroupsForVerse finds the tag from
        // the second one.
        assertEquals(new ArrayList<>(loaded.getVerses()), Arrays.asList(new VerseRef("JHN", 3, 16), new VerseRef("JHN", 3, 17)));
        assertTrue(TagGroup.getGroupsForVerse(new VerseRef("JHN", 3, 17)).contains(loaded));
        assertTrue(TagGroup.findByPath("English/Love").getVerses().contains(new VerseRef("JN1", 4, 8)));
    }

    @Test
    public void aMissingOrBrokenBookmarkFileIsReplacedByTheDefault() throws Exception {
        BibleRepository.init(app);
        File file = new File(BibleRepository.getProfileDir(), "Bookmark.xml");
        // null means the file is deleted and not rewritten, the other string leaves a cut-off
        // file; both must yield the default tree and a rewritten file.
        for (String broken : new String[] {null, "<Root><TagGroup name="}) {
            file.delete();
            if (broken != null) FileUtils.writeStringToFile(file, broken, "UTF-8");
            TestSupport.forgetLoadedTags();

            // getTagGroups runs on its own thread with a 20-second limit, so a load that never
            // returns fails with a TimeoutException instead of stalling the run.
            TagGroup tags = Executors.newSingleThreadExecutor().submit(BibleRepository::getTagGroups).get(20, TimeUnit.SECONDS);

            assertTrue(tags.getChildNamed("Favorites") != null);
            assertTrue(FileUtils.readFileToString(file, "UTF-8").contains("Favorites"));
        }
    }

    @Test
    public void crossReferencesAreFoundWhateverDigitsTheDeviceWrites() throws Exception {
        Locale device = Locale.getDefault();
        // An Arabic default locale can make formatted numbers use other digits; the lookup must
        // still return these references, and finally restores the device locale for later tests.
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals("JN1:4:9|JN1:4:10|JHN:3:36|", BibleRepository.readTskVerseTags(app, new VerseRef("JHN", 3, 16)));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void verseRangesParseAndFormat() throws Exception {
        BibleRepository.init(app);
        VerseRange range = new VerseRange("JHN:3:16-18");
        // format(true, false) gives the full book name, while toString uses the short form.
        assertEquals("John 3:16-18", range.format(true, false));
        assertEquals("Jhn 3:16-18", range.toString());
        // A chapter-only range expands to every verse of that chapter, 36 for John 3.
        assertEquals(36, new VerseRange("JHN:3").expand().size());
        ArrayList<VerseRange> grouped = VerseRange.groupVerses(Arrays.asList(new VerseRef("GEN", 1, 1),
                new VerseRef("GEN", 1, 2), new VerseRef("GEN", 1, 3), new VerseRef("GEN", 1, 5), new VerseRef("GEN", 2, 6)));
        // Consecutive verses in one chapter merge into one range; a gap (1:5) or a new chapter
        // (2:6) starts another.
        assertEquals("Genesis 1:1-3, Genesis 1:5, Genesis 2:6", VerseRange.formatRanges(grouped));
    }

    @Test
    public void idxReaderPadsChaptersAndLeavesMissingBooksOut() throws Exception {
        BibleRepository.init(app);
        Book bible = BibleRepository.getCurrentBible();
        Chapters john = bible.getChapters("JHN");
        assertEquals(21, john.getChapterCount());
        // The bundled module has no text for John 4, so the chapter is kept with offset -1 and no
        // items, and the count stays 21.
        assertEquals(-1, john.getChapter(4).getOffset());
        assertEquals(Collections.emptyList(), john.getChapter(4).getItems());
        assertTrue(bible.getVerse(new VerseRef("JHN", 3, 16)).getText().startsWith("For God loved the world"));
        // A book absent from the module has no Chapters at all.
        assertNull(bible.getChapters("ROM"));
    }

    @Test
    public void truncatedIndexFailsAndABookTheModuleLacksGivesAnEmptyVerse() throws Exception {
        BibleRepository.init(app);
        File bibles = BibleRepository.getBiblesDir();
        // GEN's list and its -1 end, then MAT's first offset with no end.
        byte[] index = Arrays.copyOf(FileUtils.readFileToByteArray(new File(bibles, "en_KJV.idx")), 18);
        // The cut index is written outside the Bibles folder.
        File cut = new File(bibles.getParentFile(), "cut.idx");
        FileUtils.writeByteArrayToFile(cut, index);
        // Reading past the truncated end fails with EOFException instead of giving a partial Book.
        assertThrows(EOFException.class, () -> new Book(new File(bibles, "en_KJV.txt"), cut));

        // Asking the loaded Bible for a verse of a book it lacks gives empty text, not an error.
        assertEquals("", BibleRepository.getCurrentBible().getVerse(new VerseRef("ROM", 8, 28)).getText());
    }

    @Test
    public void sortedFileIndexAnswersMoreThanOneLookup() throws Exception {
        File file = new File(BibleRepository.getAppDir(), "sorted.txt");
        FileUtils.writeStringToFile(file, "GEN01 Genesis\nJHN01 John one\nJHN02 John two\nMAT01 Matthew\n", "UTF-8");
        SortedFileIndex index = new SortedFileIndex(file.getPath());
        // Lookups out of key order on one index, MAT then GEN, both succeed, so one instance
        // serves repeated searches.
        assertEquals("MAT01 Matthew", index.findLine("MAT01"));
        assertEquals("GEN01 Genesis", index.findLine("GEN01"));
        // findLines returns every line whose key starts with the prefix, in file order; findLine
        // returns the whole matching line.
        assertEquals(Arrays.asList("JHN01 John one", "JHN02 John two"), index.findLines("JHN"));
        assertEquals(Arrays.asList("MAT01 Matthew"), index.findLines("MAT"));
    }
}
