package com.lorrovio.biblebookmarkfree;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.io.File;
import java.util.Set;

/**
 * Edits the inline header lines shown above a verse, kept in Profile/InlineHeader/BOOK.CCC.VVV.txt.
 * Each line is a header; a line of "---" is drawn as a separator.
 */
public class InlineHeaderActivity extends NotesActivity {

	@Override
	protected File getFile(VerseRef verse) {
		return BibleRepository.getInlineHeaderFile(verse);
	}

	@Override
	protected Set<VerseRef> getVerses() {
		return BibleRepository.inlineVerses;
	}

	@Override
	protected int getTitleId() {
		return R.string.title_edit_inline_header;
	}
}
