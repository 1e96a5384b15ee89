/*
 * Represents a span of verses from start to end and converts between verse lists, text keys and
 * display strings. groupVerses merges runs of consecutive verses into ranges, and the string
 * constructor parses keys for a whole chapter or a verse span. format builds references from the
 * current Bible's book names. getVerseTexts reads verse bookmarks from the current Bible under the
 * same Chapters lock that Book.getVerse takes.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class VerseRange implements Comparable<VerseRange> {
    /**
     * Joins ranges with a comma and a space, using full localized names, in the collection's
     * iteration order.
     */
    public static String formatRanges(Collection<VerseRange> set) {
        String ranges = "";
        boolean isFirst = true;

        for (VerseRange range : set) {
            if (isFirst) {
                ranges += range.format(true, false);
                isFirst = false;
            } else {
                ranges += ", " + range.format(true, false);
            }
        }

        return ranges;
    }

    /**
     * For each range, writes each verse text on its own line, then the abbreviated reference and
     * the current Bible's name in parentheses; ranges are separated by a blank line, with none
     * after the last.
     */
    public static String formatWithText(ArrayList<VerseRange> bookmarks) {
        String content = "";
        for (int i = 0; i < bookmarks.size(); i++) {
            VerseRange range = bookmarks.get(i);
            for (Bookmark bookmark : range.getVerseTexts()) {
                content += bookmark.getText();
                content += AppUtils.lineSeparator;
            }

            content += range.format(false, false);
            content += " " + "(" + BibleRepository.getCurrentBibleName() + ")";
            content += AppUtils.lineSeparator;
            if (i != bookmarks.size() - 1) {
                content += AppUtils.lineSeparator;
            }
        }

        return content;
    }


    public static ArrayList<VerseRange> groupVerses(List<VerseRef> set) {
        ArrayList<VerseRange> ranges = new ArrayList<VerseRange>();

        if (set.size() == 0) {
            return ranges;
        }
        if (set.size() == 1) {
            VerseRange single = new VerseRange(set.get(0));
            ranges.add(single);
            return ranges;
        }


        VerseRef start = set.get(0);
        VerseRange range = new VerseRange(start);
        ranges.add(range);

        // Only entries that are adjacent in the list merge, so the input must already be sorted to
        // group all runs; e.g. GEN 1:1, GEN 1:2, GEN 1:4 gives GEN 1:1-2 and GEN 1:4.
        for (int j = 1; j < set.size(); j++) {
            VerseRef n = set.get(j - 1);
            VerseRef m = set.get(j);

            if (n.getBook().equalsIgnoreCase(m.getBook())
                    && n.getChapter() == (m.getChapter())
                    && n.getVerse() + 1 == m.getVerse()) {

                // setEnd copies m, so the range keeps its own VerseRef.
                range.setEnd(m);
            } else {
                range = new VerseRange(m);
                ranges.add(range);
            }

        }

        return ranges;
    }

    public static ArrayList<VerseRange> groupVerseSet(Set<VerseRef> set) {
        // Ranges follow the set's iteration order; an unordered set can split runs that a sorted
        // one would merge.
        ArrayList<VerseRef> list = new ArrayList<>(set);
        return groupVerses(list);
    }

    public VerseRef start;
    public VerseRef end;


    public Boolean isSingleVerse() {
        if (this.start.getBook().equals(this.end.getBook())
                && this.start.getChapter() == this.end.getChapter()
                && this.start.getVerse() == this.end.getVerse()) {
            return true;
        }
        return false;
    }

    public VerseRange(VerseRef verseRef) {
        this.start = verseRef;
        this.end = verseRef;
    }

    public VerseRange(String verseKey) {
        // Two parts, e.g. GEN:3, span the whole chapter from verse 1 to the count in
        // VerseCountTable; three parts give one verse, GEN:3:5, or a span, GEN:3:5-7 giving verses
        // 5 to 7.
        String[] parts = verseKey.split(":");
        String bookKey = parts[0];         //GEN
        int chapterNum = Integer.parseInt(parts[1]);
        int nFirstVerse = 1, nLastVerse = 1;
        if (parts.length == 2) {
            nFirstVerse = 1;
            nLastVerse = VerseCountTable.getVerseCount(bookKey, chapterNum);
        } else {
            String verses = parts[2];        //1 or 1-3
            if (verses.contains("-")) {
                nFirstVerse = Integer.parseInt(verses.split("-")[0]);
                nLastVerse = Integer.parseInt(verses.split("-")[1]);
            } else {
                nFirstVerse = Integer.parseInt(verses);
                nLastVerse = nFirstVerse;
            }
        }

        this.start = new VerseRef(bookKey, chapterNum, nFirstVerse);
        this.end = new VerseRef(bookKey, chapterNum, nLastVerse);
    }

    public VerseRange(VerseRef start, VerseRef end) {
        this.start = start;
        this.end = end;
    }

    public VerseRange(String bookKey, int chapterNo, int firstVerseNo, String bookKey2, int chapterNo2, int lastVerseNo) {
        this.start = new VerseRef(bookKey, chapterNo, firstVerseNo);
        this.end = new VerseRef(bookKey2, chapterNo2, lastVerseNo);
    }

    public String format(boolean useLocalized, boolean useNumberOnly) {

        String startBookName = "";
        String endBookName = "";

        // Names come from the current Bible, not from any Bible tied to this range: full names
        // when useLocalized is set, abbreviations otherwise.
        if (useLocalized) {
            startBookName = BibleRepository.getCurrentBible().getBookNames().getBook(this.start.getBook()).getName();
            endBookName = BibleRepository.getCurrentBible().getBookNames().getBook(this.end.getBook()).getName();
        } else {
            startBookName = BibleRepository.getCurrentBible().getBookNames().getBook(this.start.getBook()).getAbbreviation();
            endBookName = BibleRepository.getCurrentBible().getBookNames().getBook(this.end.getBook()).getAbbreviation();
        }

        // useNumberOnly returns just the start verse number, e.g. 5.
        if (useNumberOnly) {
            return this.start.getVerse() + "";
        }

        // There are four shapes: GEN 1:5, GEN 1:5-7 within one chapter, GEN 1:5-2:3 across
        // chapters, and GEN 50:26-EXO 1:2 across books.
        if (isSingleVerse()) {
            return startBookName + " " + this.start.getChapter() + ":" + this.start.getVerse();
        } else if (this.start.getBook().equalsIgnoreCase(this.end.getBook()) && this.start.getChapter() == this.end.getChapter()) {
            return startBookName + " " + this.start.getChapter() + ":" + this.start.getVerse() + "-" + this.end.getVerse();
        } else if (this.start.getBook().equalsIgnoreCase(this.end.getBook())) {
            return startBookName + " " + this.start.getChapter() + ":" + this.start.getVerse() + "-" + this.end.getChapter() + ":" + this.end.getVerse();
        }

        return startBookName + " " + this.start.getChapter() + ":" + this.start.getVerse() + "-" + endBookName + " " + this.end.getChapter() + ":" + this.end.getVerse();
    }

    public ArrayList<VerseRef> expand() {
        ArrayList<VerseRef> refs = new ArrayList<VerseRef>();
        String bookKey = this.start.getBook();
        int chapterNo = this.start.getChapter();
        int firstVerse = this.start.getVerse();
        int lastVerse = this.end.getVerse();

        // Uses the start's book and chapter with verse numbers from start through end, e.g. GEN
        // 1:3 to 1:5 yields three refs; an end verse below the start yields none.
        for (int i = firstVerse; i <= lastVerse; i++) {
            refs.add(new VerseRef(bookKey, chapterNo, i));
        }

        return refs;
    }


    public ArrayList<Bookmark> getVerseTexts() {
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();

        String bookKey = this.start.getBook();
        int chapterNum = this.start.getChapter();

        Chapters chapters = BibleRepository.getCurrentBible().getChapters(bookKey);
        // Heading ranges built by Book.loadHeaders start at verse 0 and come back empty here.
        if (this.start.getVerse() == 0) {
            // no verse
            return bookmarks;
        }
        synchronized (chapters) {
            // Verse n is read from element n - 1 of the start chapter's items, so every verse in
            // the range must lie in that chapter.
            ArrayList<Bookmark> bookmarkList = chapters.getChapter(chapterNum).getItems();

            for (int verseNum = this.start.getVerse(); verseNum <= this.end.getVerse(); verseNum++) {
                Bookmark b = bookmarkList.get(verseNum - 1);
                bookmarks.add(b);
            }
        }

        return bookmarks;
    }

    @Override
    public int compareTo(VerseRange another) {
        // Orders by start verse only, so ranges with equal starts compare equal whatever their
        // ends.
        return this.start.compareTo(another.start);
    }

    @Override
    public String toString() {
        return this.format(false, false);
    }

    public boolean contains(VerseRef target) {
        return target.hashCode() >= this.start.hashCode() && target.hashCode() <= this.end.hashCode();
    }

    public void setStart(VerseRef verseRef) {
        this.start = new VerseRef(verseRef.getBook(), verseRef.getChapter(), verseRef.getVerse());
    }

    public void setEnd(VerseRef verseRef) {
        this.end = new VerseRef(verseRef.getBook(), verseRef.getChapter(), verseRef.getVerse());
    }


}
