package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.RequestCode;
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
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        FreshStart.reset();
    }

    /** Opens the options of a verse and taps the view that shows text (or has the id). */
    private Intent pick(Object textOrId) {
        VerseOptionActivity options = Robolectric.buildActivity(VerseOptionActivity.class, request.intent).setup().get();
        View root = options.getWindow().getDecorView();
        View view = textOrId instanceof String ? FreshStart.withText(root, (String) textOrId) : root.findViewById((Integer) textOrId);
        view.performClick();
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals("MAT:1:21", shadowOf(options).getResultIntent().getStringExtra("Ret_SelectedVerse"));
        return shadowOf(options).getResultIntent();
    }

    @Test
    public void longPressOnAVerseReturnsTheChosenActionToTheReadingScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = FreshStart.shownList(main);
        VerseExpandableListAdapter adapter = (VerseExpandableListAdapter) list.getExpandableListAdapter();
        int position = 0;
        while (!(adapter.getGroup(position).isBibleText() && adapter.getGroup(position).getVerse().getVerse() == 21)) {
            position++;
        }
        Bookmark verse = adapter.getGroup(position);
        View row = adapter.getGroupView(position, false, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VerseOptionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(RequestCode.ContextMenu.ordinal(), request.requestCode);

        assertEquals("Highlight_Blue", pick(R.id.verse_highlightBlue).getStringExtra("Ret_ActionEnum"));
        assertEquals("Share", pick("Share").getStringExtra("Ret_ActionEnum"));
        assertEquals("AddBookmark", pick("Add bookmark").getStringExtra("Ret_ActionEnum"));
        Intent copy = pick("Copy");
        assertEquals("Copy", copy.getStringExtra("Ret_ActionEnum"));
        assertNull(copy.getStringExtra("Ret_HighlightText"));

        VerseOptionActivity options = Robolectric.buildActivity(VerseOptionActivity.class, request.intent).setup().get();
        EditText keywords = options.findViewById(R.id.verse_highlightText);
        keywords.setText("Jesus save");
        keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent keyword = shadowOf(options).getResultIntent();
        assertEquals("HighlightText", keyword.getStringExtra("Ret_ActionEnum"));
        assertEquals("Jesus save", keyword.getStringExtra("Ret_HighlightText"));

        // The reading screen acts on the result: Copy puts the verse on the clipboard.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(verse.getText()));
    }
}
