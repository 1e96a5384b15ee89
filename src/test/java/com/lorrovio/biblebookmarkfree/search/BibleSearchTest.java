/*
 * Tests verse search over the current Bible and note search over files in the profile folder.
 * find() parses a query into a SearchFilter, has the current Bible load matches for a book range
 * into a sorted map, and returns the sorted verse keys as text. It also checks that the count the
 * load reports equals the number of verses collected.
 */
package com.lorrovio.biblebookmarkfree.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BibleSearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // Called again after freshStart(), since the tests go through getCurrentBible() and
        // getProfileDir().
        BibleRepository.init(RuntimeEnvironment.getApplication());
    }

    private static String find(String from, String to, String query) {
        SearchFilter filter = new SearchFilter();
        filter.parseQuery(query);
        // A TreeMap keeps the keys in VerseRef order, so the returned text is stable.
        Map<VerseRef, Bookmark> found = new TreeMap<>();
        int count = BibleRepository.getCurrentBible().loadVerses(from, to, filter, found);
        // The returned count has to match the map, so no verse is counted twice or left out.
        assertEquals(found.size(), count);
        return found.keySet().toString();
    }

    @Test
    public void bibleSearchFindsPhrasesWholeWordsPartsAndAllWords() {
        // A quoted phrase matches only its words next to each other, in that order.
        assertEquals("[JHN 3:3, JHN 3:7]", find("GEN", "REV", "\"born again\""));
        // "+light" skips "lights" in GEN 1:14 and 1:16; the range stops at the last book.
        assertEquals("[GEN 1:3, GEN 1:4, GEN 1:5]", find("GEN", "GEN", "+light"));
        // Two unquoted words must both occur in the same verse.
        assertEquals("[JHN 3:5]", find("MAT", "JHN", "water spirit"));
        assertEquals("[]", find("GEN", "REV", "pharaoh"));
        // An unclosed quote keeps the whole word; a lone quote is no term.
        assertEquals("[GEN 1:3, GEN 1:4, GEN 1:5]", find("GEN", "GEN", "\"light"));
        assertTrue(new SearchFilter().parseQuery("light \""));
        SearchFilter plain = new SearchFilter();
        plain.parseQuery("LIGHT");
        assertTrue(plain.matches("the lights of the sky"));   // a plain word matches inside words, in any case
        assertFalse(new SearchFilter().matches("light"));     // no terms, no match
    }

    private static void note(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(new java.io.File(BibleRepository.getProfileDir(), name))) {
            w.write(text);
        }
    }

    @Test
    public void noteSearchFindsMatchingNotesInTheRange() throws Exception {
        // Note files are named by book, then chapter and verse, each zero-padded to three digits.
        note("JHN.003.016.txt", "Learnt by heart at summer camp");
        note("GEN.001.001.txt", "Camp fire reading");
        note("MAT.001.001.txt", "Family tree");
        BibleRepository.profileVerses = null; // read again from the Profile folder, as on a new start
        BibleRepository.init(RuntimeEnvironment.getApplication());

        SearchFilter filter = new SearchFilter();
        filter.parseQuery("camp");
        ArrayList<VerseRef> found = new ArrayList<>();
        // The GEN note also contains "camp" but lies before MAT, and the MAT note does not match.
        // That leaves one hit, JHN 3:16.
        assertEquals(1, VerseRangeSearch.searchVerses("MAT", "REV", filter, found));
        assertEquals("[JHN 3:16]", found.toString());
    }
}
