/*
 * Drives BookActivity and ChapterActivity under Robolectric, each test from fresh storage. The
 * first test switches between the grid and list layouts, checks that both give all 66 books in
 * order, taps John and runs the ChapterActivity it requests. It then feeds that activity's result
 * back so BookActivity passes the chapter on. The second shows that ChooseBookOnly makes a book
 * tap finish at once with only the book.
 */
package com.lorrovio.biblebookmarkfree.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.RequestCode;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.BookEntry;
import com.lorrovio.biblebookmarkfree.chapter.ChapterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookPickerTest {
    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** The book views an adapter gives, in order, as the expanded list shows them. */
    private static List<View> bookViews(ExpandableListView listView) {
        // Every child view is built straight from the adapter rather than read from the list's
        // children, so books off screen are counted too.
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        List<View> views = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            int rows = adapter.getChildrenCount(g);
            for (int c = 0; c < rows; c++) {
                // A null convert view makes the adapter build a new row each time; isLastChild is
                // true only for a group's final row.
                View row = adapter.getChildView(g, c, c == rows - 1, null, listView);
                // A row that is a ViewGroup adds each of its children as one book, so grid rows of
                // several cells flatten into the same order as list rows.
                if (row instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) views.add(((ViewGroup) row).getChildAt(i));
                } else {
                    views.add(row);
                }
            }
        }
        return views;
    }

    /** As MainActivity's book title tap starts it: the reading book and chapter. */
    private static Intent fromMain() {
        return new Intent().setClassName("com.lorrovio.biblebookmarkfree", BookActivity.class.getName())
                .putExtra("BookKey", "MAT").putExtra("ChapterNumber", 1);
    }

    @Test
    public void showsAllBooksAsGridAndListAndPassesTheChapterBack() {
        BookActivity books = Robolectric.buildActivity(BookActivity.class, fromMain()).setup().get();
        ExpandableListView listView = books.findViewById(R.id.listViewBook);
        // The layout buttons are the first child of the list's parent: child 0 switches to the
        // grid, child 1 to the list.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) listView.getParent()).getChildAt(0);

        buttons.getChildAt(0).performClick();
        assertTrue(listView.getExpandableListAdapter() instanceof GridBookAdapter);
        List<View> grid = bookViews(listView);
        assertEquals(66, grid.size());
        assertEquals("GEN", ((BookEntry) grid.get(0).getTag()).getKey());
        assertEquals("REV", ((BookEntry) grid.get(65).getTag()).getKey());

        buttons.getChildAt(1).performClick();
        assertTrue(listView.getExpandableListAdapter() instanceof ListBookAdapter);
        List<View> list = bookViews(listView);
        assertEquals(66, list.size());
        // Index 42 is the 43rd book in canonical order, John.
        View john = list.get(42);
        assertEquals("JHN", ((BookEntry) john.getTag()).getKey());

        john.performClick();
        // The tap does not show chapters itself but starts ChapterActivity for a result under
        // RequestCode.Chapter.
        ShadowActivity.IntentForResult chapterRequest = shadowOf(books).getNextStartedActivityForResult();
        assertEquals(ChapterActivity.class.getName(), chapterRequest.intent.getComponent().getClassName());
        assertEquals(RequestCode.Chapter.ordinal(), chapterRequest.requestCode);

        ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, chapterRequest.intent).setup().get();
        GridView grid2 = chapters.findViewById(R.id.chapter_buttonGrid);
        assertEquals(22, grid2.getAdapter().getCount());
        // The view at position 3 is tapped; the result then carries chapter 3 and the book key
        // passed on from John.
        grid2.getAdapter().getView(3, null, grid2).performClick();
        assertTrue(chapters.isFinishing());
        Intent chosen = shadowOf(chapters).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chapters).getResultCode());
        assertEquals("JHN", chosen.getStringExtra("Ret_BookKey"));
        assertEquals(3, chosen.getIntExtra("Ret_ChapterNumber", -1));

        // Robolectric does not deliver results between activities, so the chapter result is handed
        // to BookActivity by hand; it then finishes with that chapter.
        shadowOf(books).receiveResult(chapterRequest.intent, Activity.RESULT_OK, chosen);
        assertTrue(books.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(books).getResultCode());
        assertEquals(3, shadowOf(books).getResultIntent().getIntExtra("Ret_ChapterNumber", -1));
    }

    @Test
    public void chooseBookOnlyReturnsTheBookAlone() {
        Intent intent = fromMain().putExtra("ChooseBookOnly", true);
        BookActivity books = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        ExpandableListView listView = books.findViewById(R.id.listViewBook);

        // Index 44 is Romans in the layout shown by default; with ChooseBookOnly no chapter screen
        // is started.
        bookViews(listView).get(44).performClick();
        assertTrue(books.isFinishing());
        assertEquals("ROM", shadowOf(books).getResultIntent().getStringExtra("Ret_BookKey"));
        assertEquals(null, shadowOf(books).getNextStartedActivity());
    }
}
