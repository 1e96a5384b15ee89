package com.lorrovio.biblebookmarkfree.view;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

/**
 * Receives taps from the verse views and spans. MainActivity and StrongDictionaryActivity each
 * implement only the members they need, so every member has a no-op default.
 */
public interface VerseListener {

	default void onVerseChange(VerseRef verseKey) {
	}

	default void onVerseStart(VerseRef verseKey) {
	}

	default void onVerseRefresh(VerseRef verseKey) {
	}

	/** A Strong's number link (VerseSpan.SpanType.StrongNumber). */
	default void openStrongNumber(String bibleKey, VerseRef verseKey, String strongNumber) {
	}

	/** A verse list link (VerseSpan.SpanType.Verse); verseList holds ';'-separated verse keys. */
	default void openMainWithVerses(String bibleKey, VerseRef verseKey, String verseBookKey, String verseList) {
	}

	/** The bookmark icon of a verse (VerseTextView): the verse's tag groups. */
	default void showBookmarkChoices(VerseRef verseKey) {
	}

	/** The notes icon of a verse (VerseTextView). */
	default void openVerseNotes(VerseRef verseKey) {
	}

	/** The photo icon of a verse (VerseTextView). */
	default void showVersePhotos(VerseRef verseKey) {
	}

	default void onVerseUpdated(String previousValue, VerseRef verseKey, String returnValue, String textData) {
	}
}
