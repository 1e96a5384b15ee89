/*
 * Tests the Strong's dictionary screen against the module that FreshStart copies onto storage.
 * Both tests open the screen with the same intent, built by AppUtils.createStrongIntent for G3056
 * at John 1:1 in en_KJV-SN. The first reads the entry and its reference line, taps the link inside
 * the entry, and follows the number button to a MainActivity that lists the verses carrying that
 * number. The second deletes the .dict file before opening the screen and expects a dialog whose
 * positive button starts BibleDownloadActivity.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.StrongDictionaryActivity;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.VerseExpandableListAdapter;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.download.BibleDownloadActivity;
import com.lorrovio.biblebookmarkfree.view.VerseSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StrongDictionaryTest {
    /** As a tap on a verse of a Strong's Bible, or on a <G…> link, opens it. */
    private final Intent word = AppUtils.createStrongIntent(RuntimeEnvironment.getApplication(), "en_KJV-SN",
            new VerseRef("JHN", 1, 1), "G3056");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        FreshStart.installStrongModule();
    }

    @Test
    public void showsTheEntryAndListsAllVersesOfTheNumber() {
        StrongDictionaryActivity dictionary = Robolectric.buildActivity(StrongDictionaryActivity.class, word).setup().get();
        TextView entry = dictionary.findViewById(R.id.snDic_Text);
        // Compared after trim(), so whitespace around the shown entry does not matter.
        assertEquals("word: what is said;\nsee <G3004>.", entry.getText().toString().trim());
        // The reference line joins the book name, chapter:verse and the number in parentheses.
        assertEquals("John 1:1 (SN=G3056)", FreshStart.text(dictionary.getWindow().getDecorView(), R.id.snDic_Ref));

        // The free version offers to share the app instead of following a link in the entry.
        VerseSpan[] links = ((Spanned) entry.getText()).getSpans(0, entry.length(), VerseSpan.class);
        assertEquals(1, links.length);
        // Calls the span's onClick directly; the dialog that follows must show
        // pro_feature_description.
        links[0].onClick(entry);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dictionary.getString(R.string.pro_feature_description),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.dismiss();

        dictionary.findViewById(R.id.snDic_Strong_Num).performClick();
        Intent all = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), all.getComponent().getClassName());
        // This display context makes MainActivity list verses by number, with the number carried
        // in "StrongNumber".
        assertEquals(MainActivity.DisplayContext.StrongNumberDictionary.toString(), all.getStringExtra("DisplayContext"));
        assertEquals("G3056", all.getStringExtra("StrongNumber"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, all).setup().get();
        VerseExpandableListAdapter verses = (VerseExpandableListAdapter) TestSupport.shownList(main).getExpandableListAdapter();
        // Collects only Bible-text rows, each key followed by a space, so two hits give "JHN:1:1
        // JHN:1:2 ".
        String shown = "";
        for (int i = 0; i < verses.getGroupCount(); i++) {
            if (verses.getGroup(i).isBibleText()) {
                shown += verses.getGroup(i).getVerse().toVerseKey() + " ";
            }
        }
        assertEquals("JHN:1:1 JHN:1:2 ", shown);
    }

    @Test
    public void aMissingDictionaryOffersTheDownload() throws Exception {
        BibleRepository.init(RuntimeEnvironment.getApplication());
        // Asserting on delete() makes the test stop here if the dictionary file was not where the
        // screen will look.
        assertTrue(new File(BibleRepository.getBiblesDir(), "en_KJV-SN.dict").delete());

        StrongDictionaryActivity dictionary = Robolectric.buildActivity(StrongDictionaryActivity.class, word).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dictionary.getString(R.string.downloadBible),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before checking which activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BibleDownloadActivity.class.getName(),
                shadowOf(dictionary).getNextStartedActivity().getComponent().getClassName());
    }
}
