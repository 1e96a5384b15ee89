/*
 * Represents one row of a verse or bookmark list: a VerseRef, its text, an optional VerseRange and
 * a kind that tells headers, separators and verse text apart. parse builds verse and header rows
 * from pipe-separated lines. Favorite state is not held in the object but in the shared
 * BibleRepository.selectedVerses set, keyed by the verse.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;

public class Bookmark implements Comparable<Bookmark> {
	
	private VerseRef verse;
	/**
	 * Set only by the four-argument constructor; otherwise it stays null, which toString prints as
	 * "null".
	 */
	private VerseRange range;
	private String text;
	private BookmarkKind kind;
	
	public static enum BookmarkKind {
		BibleHeader, BibleText, InlineHeader, Separator
	}
	
	public VerseRange getRange() {return range;}
	
	public VerseRef getVerse() {
		return verse;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isBibleHeader() {
		return kind == BookmarkKind.BibleHeader;
	}
	
	public boolean isBibleText() {
		return kind == BookmarkKind.BibleText;
	}
	
	/**
	 * True for every kind except BibleText.
	 */
	public boolean isHeaderLike() {
		return kind == BookmarkKind.BibleHeader || kind == BookmarkKind.InlineHeader
				|| kind == BookmarkKind.Separator;
	}
	
	public boolean isInlineHeader() {
		return kind == BookmarkKind.InlineHeader;
	}
	
	public boolean isSpecialBook() {
		return verse.isSpecialBook();
	}
	
	/**
	 * The lookup goes through VerseRef equals and hashCode, so every Bookmark for the same verse
	 * shares this flag.
	 */
	public boolean isFavorite() {
		return BibleRepository.selectedVerses.contains(verse);
	}
	
	public boolean isSeparator() {
		return kind == BookmarkKind.Separator;
	}
	
	public Bookmark(VerseRef verse, String text, BookmarkKind kind) {
		this.verse = verse;
		this.text = text;
		this.kind = kind;
	}

	public String toString() {
		return verse.toString()+" "+text+" [Bookmark="+range+"]";
	}

	public Bookmark(VerseRef verse, String text, VerseRange range, BookmarkKind kind) {
		this.verse = verse;
		this.text = text;
		this.range = range;
		this.kind = kind;
	}
	
	/**
	 * Expects book|chapter|verse|text. For example, B|3|16|Some text gives a BibleText row for B
	 * 3:16, where B is a BookCode name, and a verse field of @ gives a BibleHeader for the chapter
	 * with verse 0. Any malformed line (a missing pipe, a non-numeric number or an unknown book)
	 * is reported and yields null.
	 */
	public static Bookmark parse(String line) {
		String book;
		try {
			int sepPos0, sepPos1, sepPos2;
			sepPos0 = line.indexOf('|', 0);
			sepPos1 = line.indexOf('|', sepPos0 + 1);
			sepPos2 = line.indexOf('|', sepPos1 + 1);
			book = line.substring(0, sepPos0);
			String chapter = line.substring(sepPos0 + 1, sepPos1);
			String verse = line.substring(sepPos1 + 1, sepPos2);
			String text = line.substring(sepPos2 + 1).trim();
			
			if (verse.equals("@")) {
				return new Bookmark(new VerseRef(book, Integer.parseInt(chapter), 0), text, BookmarkKind.BibleHeader);
			} else {
				return new Bookmark(new VerseRef(book, Integer.parseInt(chapter), Integer.parseInt(verse)), text, BookmarkKind.BibleText);
			}
		} catch (Exception ex) {
			AppUtils.reportExceptionWithInfo(ex, line);
			AppUtils.reportException(ex);
			return null;
		}
	}

	/**
	 * Returns its argument, not the previous state.
	 */
	public boolean setFavorite(boolean favorite) {
		if (favorite){   BibleRepository.selectedVerses.add(verse);} else {  BibleRepository.selectedVerses.remove(verse); }
		return favorite;
	}

	public void setText(String text) {this.text = text;	}

	public void toggleFavorite() {
		if (isFavorite()){  BibleRepository.selectedVerses.remove(verse);} else {  BibleRepository.selectedVerses.add(verse);}

	}

	/**
	 * Orders by verse only; text, kind and range play no part.
	 */
	@Override
	public int compareTo(Bookmark arg0) {
	 
		return this.verse.compareTo(arg0.getVerse()); 
	}
	
	
}
