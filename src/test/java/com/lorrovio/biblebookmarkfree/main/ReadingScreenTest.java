/*
 * Robolectric tests of MainActivity, the reading screen. Each test starts from a fresh first
 * start, opens the screen through MainScreen.start, and drives it with clicks, key events, pager
 * drags, touches and activity results. The effects are then checked through the shown title, the
 * verse list from TestSupport.shownList, started intents, dialogs and shared preferences. Intents
 * from the picker and drawer screens are only recorded by the shadow, so each test stays on the
 * one activity.
 */
package com.lorrovio.biblebookmarkfree.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.biblebookmarkfree.BibleOrderActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.ChapterPagerAdapter;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.ReadingHistoryActivity;
import com.lorrovio.biblebookmarkfree.VerseExpandableListAdapter;
import com.lorrovio.biblebookmarkfree.book.BookActivity;
import com.lorrovio.biblebookmarkfree.bookmark.BookmarkActivity;
import com.lorrovio.biblebookmarkfree.chapter.ChapterActivity;
import com.lorrovio.biblebookmarkfree.download.BibleDownloadActivity;
import com.lorrovio.biblebookmarkfree.hymns.HymnsActivity;
import com.lorrovio.biblebookmarkfree.readingplan.ReadingPlanActivity;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.lorrovio.biblebookmarkfree.setting.SettingActivity2;
import com.lorrovio.biblebookmarkfree.share.ShareActivity;
import com.lorrovio.biblebookmarkfree.view.VersionView;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main reading screen: start, navigation, parallel versions, drawer and exit. */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {

    /**
     * A fresh start for each test means the bundled Bible is copied again and the screen opens on
     * Matthew 1.
     */
    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void firstStartCopiesTheBibleAndOpensMatthewOneWithTheTour() {
        MainActivity main = MainScreen.start(new Intent()).get();

        assertTrue(new File(BibleRepository.getBiblesDir(), "en_KJV.txt").exists());
        assertEquals("Matthew:1", MainScreen.title(main));
        VerseExpandableListAdapter verses = (VerseExpandableListAdapter) TestSupport.shownList(main).getExpandableListAdapter();
        // findGroupForVerse gives the list group that holds verse 1, and that group's verse is
        // expected to be MAT 1:1.
        assertEquals("MAT 1:1", verses.getItems().get(verses.findGroupForVerse(1)).getVerse().toString());
        ToolTipRelativeLayout tips = main.findViewById(R.id.activity_main_tooltipRelativeLayout);
        assertEquals(1, tips.getChildCount());
        // Each tap on the newest tooltip moves the tour on. After six taps the tour records that
        // it should not show again.
        for (int step = 0; step < 6; step++) {
            tips.getChildAt(tips.getChildCount() - 1).performClick();
        }
        assertEquals(false, main.getSharedPreferences("BibleBookmark", 0).getBoolean("ToolTips_MainActivity_Show", true));
    }

    @Test
    public void bookAndChapterPickersChangeTheChapterShown() {
        MainActivity main = MainScreen.start(new Intent()).get();

        main.findViewById(R.id.tv_bible_book).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is handed back through the shadow using the Ret_BookKey and
        // Ret_ChapterNumber extras the screen reads.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("Ret_BookKey", "JHN").putExtra("Ret_ChapterNumber", 3));
        assertEquals("John:3", MainScreen.title(main));

        main.findViewById(R.id.tv_bible_chapter).performClick();
        picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("Ret_BookKey", "JHN").putExtra("Ret_ChapterNumber", 2));
        assertEquals("John:2", MainScreen.title(main));
        // More than one group shows that the verses of John 2 were loaded, not just a heading.
        assertTrue(TestSupport.shownList(main).getExpandableListAdapter().getGroupCount() > 1);
    }

    @Test
    public void swipingShowsTheNextChapter() {
        MainActivity main = MainScreen.start(new Intent()).get();
        ViewPager pager = main.findViewById(R.id.view_pager);

        pager.beginFakeDrag();
        // A fake drag of 70% of the width to the left is enough to settle on the next page. Page 2
        // corresponds to Matthew 2.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        MainScreen.idle();

        assertEquals(2, pager.getCurrentItem());
        assertEquals("Matthew:2", MainScreen.title(main));
    }

    @Test
    public void seekBarArrowsAndVolumeKeysMove() {
        MainActivity main = MainScreen.start(new Intent()).get();
        ExpandableListView list = TestSupport.shownList(main);

        main.findViewById(R.id.iv_chapter_select_next).performClick();
        MainScreen.idle();
        // The next arrow scrolls to the last row; the previous arrow scrolls back to the first.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        main.findViewById(R.id.iv_chapter_select_previous).performClick();
        MainScreen.idle();
        assertEquals(0, list.getFirstVisiblePosition());

        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        MainScreen.idle();
        // Volume down smooth-scrolls by 80% of the list height, truncated by the int cast; for
        // example, a height of 1000 scrolls 800.
        assertEquals((int) (list.getHeight() * 0.8), shadowOf(list).getLastSmoothScrollByDistance());

        SeekBar seekBar = main.findViewById(R.id.sb_chapter);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A user change to progress 2 takes effect when tracking stops, which moves the screen to
        // Matthew 2.
        seek.onProgressChanged(seekBar, 2, true);
        seek.onStopTrackingTouch(seekBar);
        MainScreen.idle();
        assertEquals("Matthew:2", MainScreen.title(main));
    }

    @Test
    public void bookHeaderModeListsTheBooksSections() {
        MainActivity main = MainScreen.start(new Intent()).get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        ((ChapterPagerAdapter) pager.getAdapter()).setBookHeader("JHN");
        MainScreen.idle();

        VerseExpandableListAdapter headers = (VerseExpandableListAdapter) TestSupport.shownList(main).getExpandableListAdapter();
        assertEquals(4, headers.getGroupCount());
        assertTrue(headers.getItems().get(2).getText().endsWith("Jesus Teaches Nicodemus"));
        // The section's range starts in chapter 3, where the Nicodemus heading sits.
        assertEquals(3, headers.getItems().get(2).getRange().start.getChapter());
    }

    @Test
    public void theLastPositionIsRestoredOnTheNextStart() {
        ActivityController<MainActivity> first = MainScreen.start(new Intent());
        ViewPager pager = first.get().findViewById(R.id.view_pager);
        // The page is set before pause, stop and destroy, so the shutdown of the first activity
        // saves Matthew 2 for the next start.
        pager.setCurrentItem(2);
        first.pause().stop().destroy();

        MainActivity again = MainScreen.start(new Intent()).get();

        assertEquals("Matthew:2", MainScreen.title(again));
    }

    @Test
    public void theDrawerOpensAndEachButtonStartsItsScreen() {
        MainActivity main = MainScreen.start(new Intent()).get();
        main.findViewById(R.id.btnMenu).performClick();
        ViewParent drawer = main.findViewById(R.id.btn_share).getParent();
        // The drawer is found by walking up from one of its buttons to the enclosing MenuDrawer.
        while (!(drawer instanceof MenuDrawer)) {
            drawer = drawer.getParent();
        }
        // The drawer state counts as open enough when it has at least reached STATE_OPENING.
        assertTrue(((MenuDrawer) drawer).getDrawerState() >= MenuDrawer.STATE_OPENING);

        // Each pair is a drawer button id and the activity its click is expected to start. The
        // notes and photos buttons start MainActivity itself.
        Object[][] buttons = {
                {R.id.btn_share, ShareActivity.class}, {R.id.btn_select_bookmark, BookmarkActivity.class},
                {R.id.btn_bible_download, BibleDownloadActivity.class}, {R.id.btn_hymns, HymnsActivity.class},
                {R.id.btn_view_verse_with_notes, MainActivity.class}, {R.id.btn_view_all_photos, MainActivity.class},
                {R.id.btn_view_reading_history, ReadingHistoryActivity.class}, {R.id.btn_reading_plan, ReadingPlanActivity.class},
                {R.id.btn_search_bible, SearchActivity.class}, {R.id.btn_setting, SettingActivity2.class}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The map button shows a chooser dialog instead of starting an activity.
        main.findViewById(R.id.btn_bible_map).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.title_choose_map_photo), ((TextView) chooser.findViewById(R.id.alertTitle)).getText().toString());
        main.findViewById(R.id.tv_version_name).performClick();
        assertEquals(BibleOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleTapExpandsTheParallelVersionsOfAVerse() throws Exception {
        // A second Bible must exist, otherwise a verse has no parallel versions to show.
        MainScreen.installSecondBible();
        MainActivity main = MainScreen.start(new Intent()).get();
        ExpandableListView list = TestSupport.shownList(main);
        int group = ((VerseExpandableListAdapter) list.getExpandableListAdapter()).findGroupForVerse(4);
        // getChildAt counts only rows on screen, so the first visible position is subtracted from
        // the flat position to get the verse 4 row.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;

        // Two taps 100 ms apart at the centre of the same row make up the double tap.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 120, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();

        assertTrue(list.isGroupExpanded(group));
        // The first child of the expanded group is expected to be a VersionView holding another
        // version of the verse.
        View parallel = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        assertTrue(parallel instanceof VersionView);
    }

    @Test
    public void storageGrantedWhileThePermissionDialogIsUpAsksNothingMore() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Storage is denied and a rationale is due, so the start asks for the permission. The
        // first answer is denied, which brings up the rationale dialog.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = MainScreen.start(new Intent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Storage is granted while that dialog is up. Pressing its positive button must then not
        // request the permission again, so the last request stays the same object.
        TestSupport.grantStorage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertEquals(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = MainScreen.start(new Intent()).get();

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_are_you_sure_regarding_new_task),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Before the confirm dialog is answered, the activity must still be running.
        assertTrue(!main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFifteenthStartAsksForARating() {
        // commit writes synchronously, so the start below sees 14 uses. That start is the
        // fifteenth, and it asks for a rating.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("BibleBookmark", Activity.MODE_PRIVATE).edit().putInt("AppUsedTime", 14).commit();
        MainActivity main = MainScreen.start(new Intent()).get();

        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_please_rate_app),
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertEquals("market://details?id=com.lorrovio.biblebookmarkfree",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
