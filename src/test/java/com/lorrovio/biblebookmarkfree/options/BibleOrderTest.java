/*
 * Drives the Bible-order screen the way the reading screen opens it. setUp installs a second Bible
 * module, starts MainActivity, taps the version label and builds BibleOrderActivity from the
 * for-result intent that MainActivity started. Each test presses a button on the order screen,
 * checks the result code the screen set, and hands that code back to MainActivity through its
 * Robolectric shadow so the reading screen's reaction can be asserted. The first test also starts
 * a new MainActivity to show that the choice is kept.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.lorrovio.biblebookmarkfree.BibleOrderActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.download.BibleDownloadActivity;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BibleOrderTest {
    private MainActivity main;
    /**
     * The intent and request code that MainActivity asked for; results are later delivered back
     * against this intent.
     */
    private ShadowActivity.IntentForResult request;
    private BibleOrderActivity order;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // Without this module only the bundled Bible would be listed, and the test expects two
        // entries.
        FreshStart.installStrongModule();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tvVersion_onClick(null);
        request = shadowOf(main).getNextStartedActivityForResult();
        order = Robolectric.buildActivity(BibleOrderActivity.class, request.intent).setup().get();
    }

    private String version(MainActivity activity) {
        return FreshStart.text(activity.getWindow().getDecorView(), R.id.tv_version_name);
    }

    @Test
    public void aNewOrderAndChoiceIsSavedAndShownOnTheNextStart() {
        assertEquals("Sample Bible", version(main));
        DragSortListView list = order.findViewById(R.id.bible_order_list);
        // One row each for the bundled Bible and the installed module.
        assertEquals(2, list.getAdapter().getCount());

        // Reorders the list before confirming; the assertion after the result shows KJV-SN is then
        // the version MainActivity displays.
        list.moveItem(1, 0);
        list.performItemClick(null, 1, 1);
        FreshStart.withText(order.getWindow().getDecorView(), "OK").performClick();
        assertEquals(BibleOrderActivity.RESULT_ORDER_CHANGED, shadowOf(order).getResultCode());
        // Robolectric does not carry the order screen's result to MainActivity by itself, so the
        // test delivers the code, with no data.
        shadowOf(main).receiveResult(request.intent, BibleOrderActivity.RESULT_ORDER_CHANGED, null);
        assertEquals("KJV-SN", version(main));

        // Clearing the cached static list makes the second MainActivity rebuild it, so the checks
        // below see what was read back rather than what the first screen left in memory.
        BibleRepository.bibleList = null;
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("KJV-SN", version(next));
        assertEquals(1, BibleRepository.bibleList.size());
    }

    @Test
    public void theDownloadButtonOpensTheDownloadScreen() {
        FreshStart.withText(order.getWindow().getDecorView(), "Download").performClick();
        // Download finishes the order screen with its own result code instead of an order change.
        assertEquals(BibleOrderActivity.RESULT_DOWNLOAD, shadowOf(order).getResultCode());
        shadowOf(main).receiveResult(request.intent, BibleOrderActivity.RESULT_DOWNLOAD, null);
        // MainActivity answers that code by starting the download screen for a result.
        assertEquals(BibleDownloadActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
