/*
 * Exercises the verse option "Notes" on the reading screen. edit() feeds MainActivity the result
 * the verse-options screen would return, picks one item of the dialog that follows and captures
 * the editor that is started. saveAndReopen() builds that editor, saves typed text, reports the
 * save to MainActivity and opens a second editor from the same intent to read what it loads. The
 * test writes a note and then an inline header, checks the files under the profile folder,
 * BibleRepository's verse sets and the rows the reading screen shows, and finally saves blank text
 * to remove the note.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.InlineHeaderActivity;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.NotesActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.RequestCode;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.VerseExpandableListAdapter;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * MAT 1:21; the files checked below are named by its padded form "MAT.001.021".
     */
    private final VerseRef verse = new VerseRef("MAT", 1, 21);
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The verse option "Notes", then the item of the dialog it shows; returns the editor opened. */
    private ShadowActivity.IntentForResult edit(int item) {
        // Calls onActivityResult directly with the ContextMenu request code, as the verse-options
        // screen's result would arrive; the verse travels as its verse-key string.
        main.onActivityResult(RequestCode.ContextMenu.ordinal(), Activity.RESULT_OK,
                new Intent().putExtra("Ret_ActionEnum", "Notes").putExtra("Ret_SelectedVerse", verse.toVerseKey()));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 leads to NotesActivity and item 1 to InlineHeaderActivity, as the test's
        // assertions show.
        choice.getListView().performItemClick(null, item, item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Types text into the editor and saves; returns the text the editor shows when opened again. */
    private String saveAndReopen(Class<? extends NotesActivity> screen, ShadowActivity.IntentForResult request, String text) {
        // Built from the intent MainActivity started, so the editor works on the same verse.
        NotesActivity editor = Robolectric.buildActivity(screen, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.notes_text)).setText(text);
        FreshStart.withText(editor.getWindow().getDecorView(), "Save").performClick();
        // Save must have set RESULT_OK before the result is passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Reports the finished edit to MainActivity under the request code it used, with no data.
        main.onActivityResult(request.requestCode, Activity.RESULT_OK, null);

        // A fresh editor on the same intent shows what was stored, not what was typed into the
        // first one.
        NotesActivity again = Robolectric.buildActivity(screen, request.intent).setup().get();
        return ((EditText) again.findViewById(R.id.notes_text)).getText().toString();
    }

    @Test
    public void aNoteAndAnInlineHeaderAreWrittenShownAndReadBack() throws Exception {
        ShadowActivity.IntentForResult note = edit(0);
        assertEquals(NotesActivity.class.getName(), note.intent.getComponent().getClassName());
        assertEquals("Born in Bethlehem", saveAndReopen(NotesActivity.class, note, "Born in Bethlehem"));
        File noteFile = new File(BibleRepository.getProfileDir(), "MAT.001.021.txt");
        assertEquals("Born in Bethlehem", FileUtils.readFileToString(noteFile, "UTF-8"));
        assertTrue(BibleRepository.profileVerses.contains(verse));

        ShadowActivity.IntentForResult header = edit(1);
        assertEquals(InlineHeaderActivity.class.getName(), header.intent.getComponent().getClassName());
        // The header is saved as two lines, and the reading screen later shows only the first one.
        assertEquals("His name\n---", saveAndReopen(InlineHeaderActivity.class, header, "His name\n---"));
        assertTrue(new File(BibleRepository.getProfileDir(), "InlineHeader/MAT.001.021.txt").isFile());
        assertTrue(BibleRepository.inlineVerses.contains(verse));
        // The reading screen shows the header line and a separator above the verse.
        VerseExpandableListAdapter adapter = (VerseExpandableListAdapter) TestSupport.shownList(main).getExpandableListAdapter();
        int at = 0;
        // Walks the groups until it reaches the Bible-text row for MAT 1:21.
        while (!(adapter.getGroup(at).isBibleText() && adapter.getGroup(at).getVerse().equals(verse))) {
            at++;
        }
        // The two rows just above the verse must be the header line "His name" and then a
        // separator.
        Bookmark line = adapter.getGroup(at - 2);
        assertTrue(line.isInlineHeader());
        assertEquals("His name", line.getText());
        assertTrue(adapter.getGroup(at - 1).isSeparator());

        // Saving an empty note removes it.
        assertEquals("", saveAndReopen(NotesActivity.class, note, " "));
        assertFalse(noteFile.exists());
        assertFalse(BibleRepository.profileVerses.contains(verse));
    }
}
