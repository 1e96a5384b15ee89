/*
 * Holds everything one link needs, fixed at construction, and on a tap hands it to the
 * VerseListener method that matches its type; the span does no lookup of its own.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.text.style.ClickableSpan;
import android.view.View;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

/**
 * A tappable Strong's number or verse list in a dictionary entry. A tap goes to the listener.
 */
public class VerseSpan extends ClickableSpan {

	public enum SpanType {
		StrongNumber,
		Verse
	}

	private final SpanType type;
	private final String bibleKey;
	private final VerseRef verseKey;
	private final String text;
	private final String value;
	private final VerseListener listener;

	public VerseSpan(SpanType type, String bibleKey, VerseRef verseKey, String text, String value, VerseListener listener) {
		this.type = type;
		this.bibleKey = bibleKey;
		this.verseKey = verseKey;
		this.text = text;
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		// Only StrongNumber takes this branch; every other type, which is Verse, goes to
		// openMainWithVerses with text as the verse book key and value as the ';'-separated list.
		if (type == SpanType.StrongNumber) {
			listener.openStrongNumber(bibleKey, verseKey, value);
		} else {
			listener.openMainWithVerses(bibleKey, verseKey, text, value);
		}
	}
}
