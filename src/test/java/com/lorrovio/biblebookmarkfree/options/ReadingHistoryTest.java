/*
 * Builds a reading history by visiting two chapters, then checks that the history screen lists
 * them and reopens the one picked. MainActivity opens on Matthew 1, and the book chooser's result
 * switches it to John 3. Each chapter is followed by a pause and resume, after which the history
 * menu item starts ReadingHistoryActivity with both passages, newest first. Picking the older row
 * returns its book and chapter, which are passed to MainActivity so its chapter label changes.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.ReadingHistoryActivity;
import com.lorrovio.biblebookmarkfree.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryTest {
    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void listsThePassagesReadAndOpensThePickedOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Pause and resume while Matthew 1, the opening chapter, is shown.
        controller.pause().resume();
        main.tvBook_onClick(null);
        ShadowActivity.IntentForResult book = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the result the book chooser would return, choosing John 3.
        shadowOf(main).receiveResult(book.intent, Activity.RESULT_OK,
                new Intent().putExtra("Ret_BookKey", "JHN").putExtra("Ret_ChapterNumber", 3));
        controller.pause().resume();

        main.handleMenuItem(R.id.btn_view_reading_history);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ReadingHistoryActivity history = Robolectric.buildActivity(ReadingHistoryActivity.class, request.intent).setup().get();
        ListView list = history.findViewById(R.id.reading_history_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: John 3 is at index 0 and Matthew 1 at index 1.
        assertEquals("John 3", list.getAdapter().getItem(0));
        assertEquals("Matthew 1", list.getAdapter().getItem(1));

        // Tapping row 1 picks Matthew 1, so the result carries "MAT" and chapter 1.
        list.performItemClick(null, 1, 1);
        Intent picked = shadowOf(history).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals("MAT", picked.getStringExtra("Ret_BookKey"));
        assertEquals(1, picked.getIntExtra("Ret_ChapterNumber", -1));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, picked);
        // The chapter label reads "1" only if MainActivity applied the returned chapter.
        assertEquals("1", FreshStart.text(main.getWindow().getDecorView(), R.id.tv_bible_chapter));
    }
}
