/*
 * Keeps recently visited chapters, oldest first, and takes them in as comma-separated
 * "book:chapter" text. record moves a chapter to the end, latest gives the newest, and
 * passageNames lists the chapters newest first.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public class PassageHistory extends ArrayDeque<VerseRef> {
	public PassageHistory(String cookieValue) {
		if (cookieValue != null && !cookieValue.equals("")) {
			String[] tokens = cookieValue.split(",");
			for (String s : tokens) {
				String[] chapterTokens = s.split(":");
				addLast(new VerseRef(chapterTokens[0], Integer
						.parseInt(chapterTokens[1]), 1));
			}
		}
	}
	public void record(String book, int chapter) {
		if (book == null)
			return;
		VerseRef lastEntry = peekLast();
		// A new chapter of the same book replaces the last entry, so reading through one book
		// keeps a single entry for it.
		if (lastEntry!=null && lastEntry.getBook().equals(book)) {
			pollLast();
		}
		VerseRef newEntry = new VerseRef(book, chapter, 1);
		// Removes every entry equal to the new one, so it appears only once, at the end.
		while (remove(newEntry))
			;
		addLast(newEntry);
	}
	public VerseRef latest(){
		VerseRef latest=peekLast();
		if(latest==null)
			return new VerseRef("MAT",1,1);
		return latest;
	}
	public ArrayList<String> passageNames() {
		ArrayList<String> names = new ArrayList<String>();
		Iterator<VerseRef> iterator = descendingIterator();
		while (iterator.hasNext()) {
			names.add(iterator.next().toChapterKey());
		}
		return names;
	}
	public String toString() {
		Iterator<VerseRef> iterator = iterator();
		String text = "";
		while (iterator.hasNext()) {
			VerseRef entry = iterator.next();
			// Each key is followed by a comma, and the constructor's split drops the empty token
			// after the last one.
			text += entry.toChapterKey() + ",";
		}
		return text;
	}
}
