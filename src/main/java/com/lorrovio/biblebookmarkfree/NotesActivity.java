/*
 * Opens on the verse named by the intent, loads that verse's existing file into the editor, and on
 * save writes or deletes the file and updates the in-memory verse set. Subclasses reuse the whole
 * flow by overriding getFile, getVerses and getTitleId, as InlineHeaderActivity does.
 */
package com.lorrovio.biblebookmarkfree;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.io.File;
import java.util.Set;

/**
 * Edits the note of one verse, kept in Profile/BOOK.CCC.VVV.txt. Saving an empty note removes the
 * file. The set of noted verses follows the file, and the caller gets RESULT_OK after a save.
 */
public class NotesActivity extends BaseActivity {

	protected VerseRef verseRef;

	protected File getFile(VerseRef verse) {
		return BibleRepository.getNoteFile(verse);
	}

	protected Set<VerseRef> getVerses() {
		return BibleRepository.profileVerses;
	}

	protected int getTitleId() {
		return R.string.title_edit_notes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
		} catch (Exception e) {
			dialog = AppUtils.createErrorDialog(this, e);
			dialog.show();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notes);

		// Missing chapter or verse extras default to 1. The book key has no default, so a missing
		// one is null.
		verseRef = new VerseRef(getIntent().getStringExtra("BookKey"),
				getIntent().getIntExtra("ChapterNumber", 1),
				getIntent().getIntExtra("VerseNumber", 1));

		((TextView) findViewById(R.id.notes_title)).setText(getString(getTitleId()) + " - " + verseRef.getDisplayReference());
		File file = getFile(verseRef);
		if (file.exists()) {
			((EditText) findViewById(R.id.notes_text)).setText(AppUtils.readFileText(file));
		}
	}

	public void onSaveClick(View v) {
		String text = ((EditText) findViewById(R.id.notes_text)).getText().toString().trim();
		File file = getFile(verseRef);
		try {
			// The text is trimmed first, so whitespace-only input deletes the file as well.
			if (text.length() == 0) {
				file.delete();
				getVerses().remove(verseRef);
			} else {
				SettingsUtil.writeUtf8File(file, text);
				getVerses().add(verseRef);
			}
			// Reached only when the write or delete ends without an exception. On failure the
			// result stays RESULT_CANCELED, but the screen still closes.
			setResult(RESULT_OK);
		} catch (Exception e) {
			AppUtils.reportException(e);
		}
		finish();
	}
}
