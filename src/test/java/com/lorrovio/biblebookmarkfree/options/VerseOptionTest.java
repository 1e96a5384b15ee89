/*
 * Follows a verse option from the long press to its effect. The test finds the row for verse 21 on
 * the opening reading screen, fires the list's long-click listener, and checks that
 * VerseOptionActivity was started for a result with the ContextMenu request code. It builds that
 * screen from the captured intent, taps "Copy", and reads back the action and verse key it
 * returns. It then hands that result to MainActivity, which must put the verse text on the
 * clipboard.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.RequestCode;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.VerseExpandableListAdapter;
import com.lorrovio.biblebookmarkfree.VerseOptionActivity;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VerseOptionTest {
    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** The buttons of the options screen reach their handlers through its layout, as a tap does. */
    @Test
    public void longPressOnAVerseReturnsTheTappedActionToTheReadingScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = TestSupport.shownList(main);
        VerseExpandableListAdapter adapter = (VerseExpandableListAdapter) list.getExpandableListAdapter();
        int position = 0;
        // Skips rows that are not Bible text until verse number 21; the opening chapter is Matthew
        // 1, so this is MAT 1:21, as the returned key confirms.
        while (!(adapter.getGroup(position).isBibleText() && adapter.getGroup(position).getVerse().getVerse() == 21)) {
            position++;
        }
        Bookmark verse = adapter.getGroup(position);
        // A real row view from the adapter is passed to the listener, as a long press would pass
        // it.
        View row = adapter.getGroupView(position, false, null, list);
        // Calls the list's long-click listener directly with the found position and an id of 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VerseOptionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(RequestCode.ContextMenu.ordinal(), request.requestCode);

        VerseOptionActivity options = Robolectric.buildActivity(VerseOptionActivity.class, request.intent).setup().get();
        FreshStart.withText(options.getWindow().getDecorView(), "Copy").performClick();
        // The options screen finishes itself as soon as an action is tapped.
        assertTrue(options.isFinishing());
        Intent copy = shadowOf(options).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals("Copy", copy.getStringExtra("Ret_ActionEnum"));
        assertEquals("MAT:1:21", copy.getStringExtra("Ret_SelectedVerse"));

        // The reading screen acts on the result: Copy puts the verse on the clipboard.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checked with contains, so other text in the clip around the verse is allowed.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(verse.getText()));
    }
}
