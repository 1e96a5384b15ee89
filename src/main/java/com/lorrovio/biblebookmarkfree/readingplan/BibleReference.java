/*
 * Parses one scripture reference string of the form "[*]XXX c", "XXX c:v" or "XXX c:v1-v2" into a
 * book code, chapter and verse range, with an optional leading star kept as a flag that can be
 * changed later. Equality, hashing and ordering all ignore the star, so a reference is found in
 * sets whatever its star state, and toString writes back the same format the constructor reads.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleReference implements Comparable<BibleReference> {
	private int startVerse;
	private int endVerse;
	private int chapter;
	private String book;
	private boolean starred = false;

	/**
	 * The book is the three characters before the space and chapter digits; with no match, book
	 * stays null and the numbers stay zero. Example: "*ABC 3:1-5" gives starred, book ABC, chapter
	 * 3, verses 1 to 5, and "ABC 3" gives verses -1 and -1.
	 */
	public BibleReference(String s) {
		if (s.startsWith("*")) {
			starred = true;
			s = s.substring(1);
		}
		Pattern p = null;
		Matcher m = null;
		if (s.indexOf(':') < 0) {
			p = Pattern.compile("(...) (\\d+)");
			m = p.matcher(s);
			if (m.find()) {
				book = m.group(1);
				chapter = Integer.parseInt(m.group(2));
				startVerse = -1;
				endVerse = -1;
			}
		} else if (s.indexOf('-') >= 0) {
			p = Pattern.compile("(...) (\\d+):(\\d+)-(\\d+)");
			m = p.matcher(s);
			if (m.find()) {
				book = m.group(1);
				chapter = Integer.parseInt(m.group(2));
				startVerse = Integer.parseInt(m.group(3));
				endVerse = Integer.parseInt(m.group(4));
			}
		} else {
			p = Pattern.compile("(...) (\\d+):(\\d+)");
			m = p.matcher(s);
			if (m.find()) {
				book = m.group(1);
				chapter = Integer.parseInt(m.group(2));
				startVerse = Integer.parseInt(m.group(3));
				endVerse = startVerse;
			}
		}
	}
	public int getChapter() {
		return chapter;
	}
	public String getBook() {
		return book;
	}
	@Override
	public boolean equals(Object object){
		if (!(object instanceof BibleReference)){
			return false;
		}
		
		BibleReference ref = (BibleReference)object;
		return book.equals(ref.book)
				&& chapter == ref.chapter
				&& startVerse == ref.startVerse
				&& endVerse == ref.endVerse;
	}

	@Override
	public int hashCode() {
		return (book + " " + chapter + ":" + startVerse + "-" + endVerse).hashCode();
	}
	
	public int getStartVerse() {
		return startVerse;
	}

	public int getEndVerse() {
		return endVerse;
	}

	public boolean isStarred() {
		return starred;
	}

	public void star() {
		this.starred = true;
	}
	
	public void unstar() {
		this.starred = false;
	}
	
	@Override
	public int compareTo(BibleReference other) {
		// compare as sortable strings of book ordinal, chapter, start and end verse
		String str = String.format("%2d %03d:%03d-%03d", 
				BookCode.valueOf(book).ordinal(), 
				chapter, startVerse, endVerse);
		// Fixed-width fields make string order follow numeric order: ordinal 1, chapter 3, verses
		// 1-5 give " 1 003:001-005". A chapter-only -1 formats as "-01", and '-' sorts before
		// digits, so it comes before the verse references of that chapter. valueOf throws for a
		// book that is not a BookCode constant.
		String str2 = String.format("%2d %03d:%03d-%03d", 
				BookCode.valueOf(other.book).ordinal(), 
				other.chapter, other.startVerse, other.endVerse);		
		
		return str.compareTo(str2);
	}

	public String formatVerseRange(){
		if (startVerse > 0) {
			if (startVerse == endVerse){
				return String.format("%d:%d",  chapter, startVerse);	
			} else {
				return String.format("%d:%d-%d", chapter, startVerse, endVerse);
			}
		} else {
			return String.format("%d", chapter);
		}
	}
	
	@Override
	public String toString() {
		if (startVerse > 0) {
			if (startVerse == endVerse) {
				return String.format("%s%s %d:%d", starred ? "*" : "", book, chapter, startVerse);
			} else {
				return String.format("%s%s %d:%d-%d", starred ? "*" : "", book, chapter, startVerse, endVerse);
			}
		} else {
			return String.format("%s%s %d", starred ? "*" : "", book, chapter);
		}
	}

}
