/*
 * Tests the search screen. The range buttons open BookActivity in choose-only mode and take the
 * chosen book key back as a result, and a query is sent through the editor's search action. That
 * starts MainActivity with the range, terms and notes flag. A second test checks that the term
 * history lasts across separate starts and that clearing it empties both the list and the saved
 * last search.
 */
package com.lorrovio.biblebookmarkfree.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.book.BookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    private static void search(Activity activity, String terms) {
        EditText box = activity.findViewById(R.id.txtSearch);
        box.setText(terms);
        // Sends the keyboard's search action, as a user pressing Search would; no button is
        // tapped.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void pickBook(SearchActivity activity, int button, String bookKey) {
        activity.findViewById(button).performClick();
        // Each range button starts BookActivity for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("ChooseBookOnly", false));
        // The chosen book comes back as Ret_BookKey.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("Ret_BookKey", bookKey));
    }

    @Test
    public void searchSendsTheRangeTermsAndNotesFlagToMainActivity() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        pickBook(activity, R.id.btnFrom, "JHN");
        pickBook(activity, R.id.btnTo, "MAT");
        // A reversed range is swapped.
        assertEquals("Matthew", ((Button) activity.findViewById(R.id.btnFrom)).getText().toString());
        assertEquals("John", ((Button) activity.findViewById(R.id.btnTo)).getText().toString());
        // Ticks the notes box so SearchNotes is sent as true.
        activity.findViewById(R.id.cbkNoteFlag).performClick();

        search(activity, "love");

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("SearchResult", main.getStringExtra("DisplayContext"));
        // The criteria are "from,to|terms", with the range already in Bible order.
        assertEquals("MAT,JHN|love", main.getStringExtra("SearchCriteria"));
        assertTrue(main.getBooleanExtra("SearchNotes", false));
    }

    private static ListAdapter history(Activity activity) {
        return ((ListView) activity.findViewById(R.id.keywordlist)).getAdapter();
    }

    @Test
    public void historyKeepsAndClearsTermsAcrossRestart() {
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        search(first.get(), "faith");
        search(first.get(), "love");
        // The first screen is closed before a second is built, as if they were separate launches.
        first.pause().stop().destroy();
        BibleRepository.lastSearchString = null; // a new process keeps only the saved preferences

        ActivityController<SearchActivity> second = Robolectric.buildActivity(SearchActivity.class).setup();
        // The newest term is listed first.
        assertEquals("love", history(second.get()).getItem(0));
        assertEquals("faith", history(second.get()).getItem(1));

        // Called as a click handler with a null view. The confirm dialog has to be accepted before
        // anything is cleared.
        second.get().onclearSearchHistory(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history(second.get()).getCount());
        second.pause().stop().destroy();
        BibleRepository.lastSearchString = null;

        Robolectric.buildActivity(SearchActivity.class).setup();
        // On the start after clearing, the saved last search reads back as empty rather than null.
        assertEquals("", BibleRepository.lastSearchString);
    }
}
