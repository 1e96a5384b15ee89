/*
 * Identifies a verse by book code, chapter and verse number. Equality, ordering and hashing all
 * use one packed number, BookCode ordinal × 1,000,000 + chapter × 1000 + verse, which stays
 * distinct while chapter and verse are below 1000. The class also offers several string forms for
 * keys and display text.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.BibleRepository;

public class VerseRef implements Comparable<VerseRef> {
    private BookCode bookEnum;
    private String book;
    private int chapter;
    private int verse;

    /**
     * BookCode.valueOf throws IllegalArgumentException for an unknown name. An empty book skips
     * the lookup and leaves bookEnum null, and hashCode needs bookEnum.
     */
    public VerseRef(String book, int chapter, int verse) {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        if (!book.equalsIgnoreCase(""))
            this.bookEnum = BookCode.valueOf(this.book);
    }

    /**
     * Reads book:chapter:verse, the toVerseKey form, for example B:3:16.
     */
    public static VerseRef parse(String reference) {
        String[] fields = reference.split("\\:");
        String book = fields[0];
        int chapter = Integer.parseInt(fields[1]);
        int verse = Integer.parseInt((fields[2]));
        return new VerseRef(book, chapter, verse);
    }

    public BookCode getBookEnum() {
        //Returns the book in BookCode enum format
        return BookCode.valueOf(book);
    }

    public String getBook() {
        return book;
    }

    public boolean equals(Object other) {
        return compareTo((VerseRef) other) == 0;
    }

    public int getChapter() {
        return this.chapter;
    }

    /**
     * For example, ordinal 2, chapter 3 and verse 16 give 2003016.
     */
    public int hashCode() {
        return this.bookEnum.ordinal() * 1000000 + chapter * 1000 + verse;
    }

    /**
     * Pads chapter and verse to three digits, as in B.003.016, so the keys of one book sort as
     * text in verse order.
     */
    public String toKey() {
        return String.format("%s.%03d.%03d", this.getBook(), this.getChapter(), this.getVerse());
    }

    public int getVerse() {
        return verse;
    }

    public boolean isSpecialBook() {
        return this.getBookEnum().isNewTestament();
    }

    public int compareTo(VerseRef arg0) {
        return this.hashCode() - arg0.hashCode();
    }

    public String toChapterKey() {
        return book + ":" + chapter;
    }

    public String toVerseKey() {
        return book + ":" + chapter + ":" + verse;
    }

    public String getDisplayReference() {
        return BibleRepository.getCurrentBible().getBookNames().getBook(book).getName() + " " + chapter + ":" + verse;
    }

    public String toString() {
        return book + " " + chapter + ":" + verse;
    }


}
