/*
 * Holds one book's chapters as ChapterContent entries, in the order Book.loadIndex adds them, with
 * lookup by 1-based chapter number.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import android.util.Log;

import java.util.ArrayList;

public class Chapters {


    private Book book;

    public Chapters(Book book, String bookKey) {
        this.book = book;
    }

    private ArrayList<ChapterContent> chapters = new ArrayList<>();

    public void addChapter(String bookKey, int chapterNum, int offset) {
        ChapterContent chapterContent = new ChapterContent(book, bookKey, chapterNum, offset);
        chapters.add(chapterContent);
    }


    public ChapterContent getChapter(int index) {
        if (chapters == null) {
            Log.d("BibleBookmark", "ivChapterList is null");
        }

        // Chapter 1 is element 0; a number below 1 or above getChapterCount throws
        // IndexOutOfBoundsException.
        return chapters.get(index - 1);
    }

    public int getChapterCount() {
        if (chapters == null) {
            Log.d("BibleBookmark", "ivChapterList is null");
        }

        return chapters.size();
    }

}
