/*
 * A plain JUnit test with no Robolectric runner that checks WordCount.countWordsWithStopWords. The
 * input is verses built with Bookmark.parse from "BOOK|chapter|verse|text" lines. The map's values
 * are compared as text in the map's own order, each shown as "word (count)". The last argument
 * switches from counting words to counting tags.
 */
package com.lorrovio.biblebookmarkfree.search;

import static org.junit.Assert.assertEquals;

import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.search2.WordCount;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

public class WordCountTest {

    private static ArrayList<Bookmark> verses(String... lines) {
        ArrayList<Bookmark> list = new ArrayList<>();
        // Each line is split on '|' into book, chapter, verse and text.
        for (String line : lines) list.add(Bookmark.parse(line));
        return list;
    }

    private static String counts(Map<String, WordCount> map) {
        return map.values().toString();
    }

    @Test
    public void countsRepeatedWordsWithoutStopWordsByCountThenLength() {
        Map<String, WordCount> words = WordCount.countWordsWithStopWords("en", verses(
                "PSM|107|1|O Lord, the Lord is good; his mercy is great.",
                "PSM|107|2|O Lord, praise the Lord, for he is good and his mercy endures."), false);
        // "the", "is", "his" are stop words, "o" has one letter, "great" comes once.
        assertEquals("[lord (4), mercy (2), good (2)]", counts(words));
    }

    @Test
    public void tagsAndCjkNgrams() {
        Map<String, WordCount> tags = WordCount.countWordsWithStopWords("en", verses(
                "JHN|1|1|In <G746> the beginning <G746> was <G3056>"), true);
        // With the tag flag set, only the <...> tags are counted, without the brackets. G3056
        // occurs once, so it is dropped like "great" above.
        assertEquals("[G746 (2)]", counts(tags));

        // Every shorter n-gram lies inside the longer one with the same count, so only it stays.
        Map<String, WordCount> cjk = WordCount.countWordsWithStopWords("zh-rTW", verses(
                "JHN|3|16|神愛世人，神愛世人"), false);
        assertEquals("[神愛世人 (2)]", counts(cjk));
    }
}
