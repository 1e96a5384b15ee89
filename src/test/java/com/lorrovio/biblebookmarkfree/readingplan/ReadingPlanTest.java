/*
 * Tests the reading-plan screens under Robolectric, covering both the add wizard and the plan
 * list. The wizard tests drive it page by page: list() finds a page by its title, pick() taps
 * rows, next() presses Next, and finish() confirms the save dialog and reads back the single file
 * in the reading-plan folder. The list tests write a three-day plan file by hand, open
 * ReadingPlanActivity, and check ticking, marking up to a day, opening a passage, deleting, action
 * links and help. Each helper calls idle() after a UI action so the work it posted to the main
 * looper has run before anything is read.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;

import co.dalbeto.libwizardpager.core.model.ReviewItem;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ReadingPlanTest {
    /**
     * Eight-character day prefix of every plan line after the header. readings() parses it, and
     * day() writes it into hand-made files.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from the state TestSupport.freshStart() sets
        // up.
        TestSupport.freshStart();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. Page fragments, dialogs and saves started by a
        // click show their effect only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the wizard page titled title. */
    private static ListView list(ReadingPlanAddActivity wizard, int title) {
        // Idles first so pages added by the last Next already have their views.
        idle();
        for (Fragment page : wizard.getSupportFragmentManager().getFragments()) {
            View view = page.getView();
            // A page is matched by the text of its android.R.id.title view, not by its class. This
            // lets the custom book list be found by the plan_opt_standard string. Fragments with
            // no view yet are skipped.
            if (view != null && wizard.getString(title).equals(((TextView) view.findViewById(android.R.id.title)).getText().toString())) {
                return view.findViewById(android.R.id.list);
            }
        }
        // fail() throws, so the return after it is never reached.
        fail("no wizard page " + wizard.getString(title));
        return null;
    }

    /** Clicks the given rows of the wizard page titled title, as a user taps them. */
    private static void pick(ReadingPlanAddActivity wizard, int title, int... rows) {
        ListView list = list(wizard, title);
        for (int row : rows) {
            // The row number is passed as both position and id, with no row view. Several rows can
            // be tapped on one page.
            list.performItemClick(null, row, row);
        }
        idle();
    }

    private static void next(ReadingPlanAddActivity wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        idle();
    }

    /** From the last choice page: Next to the plan page, Finish, confirm; returns the lines saved. */
    private static List<String> finish(ReadingPlanAddActivity wizard) throws Exception {
        // The first Next leaves the last choice page for the plan page. The second is Finish
        // there, which opens the confirm dialog whose positive button saves.
        next(wizard);
        next(wizard);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A successful save closes the wizard.
        assertTrue(wizard.isFinishing());
        File[] saved = BibleRepository.getReadingPlanDir().listFiles();
        // Exactly one file is expected, so saved[0] is the plan just written.
        assertEquals(1, saved.length);
        return FileUtils.readLines(saved[0], "UTF-8");
    }

    /** The readings of each saved day, after the header; a day off must have none. */
    private static List<String> readings(List<String> lines, int dayOff) throws Exception {
        List<String> result = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // subList(1, ...) skips the header line, which holds the plan name.
        for (String line : lines.subList(1, lines.size())) {
            // One Calendar is reused; setTime resets it for each line's date.
            day.setTime(DAY.parse(line.substring(0, 8)));
            // dayOff is a Calendar weekday such as Calendar.SUNDAY. Passing -1 matches no weekday,
            // so every line counts as a reading day.
            if (day.get(Calendar.DAY_OF_WEEK) == dayOff) {
                // A day off must be written as its date and one space with nothing after.
                assertEquals(line.substring(0, 8) + " ", line);
            } else {
                // Drops the date and the space after it, so "20240108 JHN 1,JHN 2" gives "JHN
                // 1,JHN 2".
                result.add(line.substring(9));
            }
        }
        return result;
    }

    @Test
    public void withNoPlanTheWizardOpensAndSavesABundledPlanThatIsThenShown() throws Exception {
        // With no plan file, opening the plan screen starts the wizard for a result. The request
        // is kept so the result can be fed back later.
        ReadingPlanActivity activity = Robolectric.buildActivity(ReadingPlanActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReadingPlanAddActivity.class.getName(), request.intent.getComponent().getClassName());

        // The wizard is built from the very intent the plan screen sent.
        ReadingPlanAddActivity wizard = Robolectric.buildActivity(ReadingPlanAddActivity.class, request.intent).setup().get();
        pick(wizard, R.string.page_title_plan_opt, 0);
        next(wizard);
        pick(wizard, R.string.page_title_plan_standard, 2);   // New Testament: MAT 1 .. JN1 4
        next(wizard);
        pick(wizard, R.string.page_title_first_chapter, 2);   // start at JHN 1
        next(wizard);
        pick(wizard, R.string.page_title_plan_duration, 1);   // two a day
        next(wizard);
        pick(wizard, R.string.page_title_week_days, 0);       // every day but Sunday
        List<String> lines = finish(wizard);

        // The saved header begins with the chosen plan's name followed by a space.
        assertTrue(lines.get(0).startsWith(wizard.getString(R.string.DailyReading_Plan03) + " "));
        // Two readings a day from JHN 1 fill five days, and the last day holds the one reading
        // left over. Every Sunday in the range has to be empty.
        assertEquals(Arrays.asList("JHN 1,JHN 2", "JHN 3,JN1 1", "JN1 2,JN1 3", "MAT 1,JN1 4", "MAT 2"),
                readings(lines, Calendar.SUNDAY));

        // Passing RESULT_OK back makes the plan screen show the new plan.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        ExpandableListView list = activity.findViewById(R.id.readinglist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // There is one group per saved day, counting empty Sundays, so it is the line count minus
        // the header.
        assertEquals(lines.size() - 1, adapter.getGroupCount());
        TextView today = adapter.getGroupView(0, true, null, list).findViewById(R.id.reading_plan_list_item_group_title);
        assertTrue(today.getText().toString().endsWith("(" + activity.getString(R.string.today) + ")"));
        // If today is the Sunday off, group 0 has no children and the first reading is the next
        // day's.
        int firstReading = adapter.getChildrenCount(0) > 0 ? 0 : 1;
        TextView reading = adapter.getChildView(firstReading, 0, false, null, list).findViewById(R.id.reading_plan_list_item_child_title);
        // The reading is shown by book name, not by its key "JHN".
        assertEquals("John 1", reading.getText().toString());
    }

    @Test
    public void customPlanKeepsOnlyTheChosenBooks() throws Exception {
        // Unlike the first test, the wizard is started here without an intent.
        ReadingPlanAddActivity wizard = Robolectric.buildActivity(ReadingPlanAddActivity.class).setup().get();
        // Row 1 takes the custom branch. Its book list page is titled with plan_opt_standard,
        // which is how pick() finds it below.
        pick(wizard, R.string.page_title_plan_opt, 1);
        next(wizard);
        // Next stays disabled until at least one book is ticked.
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());   // no book picked yet
        pick(wizard, R.string.plan_opt_standard, 39, 42);     // Matthew and John
        next(wizard);
        pick(wizard, R.string.page_title_plan_duration, 0);
        next(wizard);
        List<String> lines = finish(wizard);

        assertTrue(lines.get(0).startsWith(wizard.getString(R.string.plan_opt_custom) + " "));
        // Only the chosen books remain, in book order with MAT before JHN, at one chapter per day.
        assertEquals(Arrays.asList("MAT 1", "MAT 2", "JHN 1", "JHN 2", "JHN 3"), readings(lines, -1));
    }

    @Test
    public void theReviewShowsThePlanStartingToday() throws Exception {
        ReadingPlanAddActivity wizard = Robolectric.buildActivity(ReadingPlanAddActivity.class).setup().get();
        pick(wizard, R.string.page_title_plan_opt, 0);
        next(wizard);
        pick(wizard, R.string.page_title_plan_standard, 2);
        next(wizard);
        pick(wizard, R.string.page_title_first_chapter, 2);
        next(wizard);
        pick(wizard, R.string.page_title_plan_duration, 1);
        next(wizard);
        // The week-days page is passed without a pick, leaving its default.
        next(wizard);
        ListView review = list(wizard, R.string.page_title_plan_confirmation);
        ReviewItem start = null, duration = null;
        // Review items are found by title rather than by position.
        for (int i = 0; i < review.getCount(); i++) {
            ReviewItem item = (ReviewItem) review.getItemAtPosition(i);
            if (wizard.getString(R.string.page_title_start_date).equals(item.getTitle())) start = item;
            if (wizard.getString(R.string.page_title_duration).equals(item.getTitle())) duration = item;
        }
        // The start date is today, shown in the default locale's full date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), start.getDisplayValue());
        assertEquals("5 days", duration.getDisplayValue());   // JHN 1 .. MAT 2, two a day, every day
    }

    @Test
    public void aRecreatedWizardStartsOver() {
        ActivityController<ReadingPlanAddActivity> controller = Robolectric.buildActivity(ReadingPlanAddActivity.class).setup();
        pick(controller.get(), R.string.page_title_plan_opt, 0);
        next(controller.get());
        // recreate() rebuilds the wizard. Choosing custom afterwards must lead to the custom book
        // list.
        controller.recreate();
        pick(controller.get(), R.string.page_title_plan_opt, 1);
        next(controller.get());
        // list() fails the test if the custom book list page is not there.
        list(controller.get(), R.string.plan_opt_standard);
    }

    @Test
    public void aPlanFileThatFailsToReadIsLeftOut() throws Exception {
        // This second file has a valid day five days ahead and then a line that is not a day. Only
        // the three days of openPlan()'s file must be listed, so keeping the bad file's day would
        // show as a fourth group.
        FileUtils.writeStringToFile(new File(BibleRepository.getReadingPlanDir(), "bad.txt"), "Bad plan,,\n" + day(5) + " MAT 1\nnot a day\n", "UTF-8");
        ReadingPlanActivity activity = openPlan();
        assertEquals(3, planList(activity).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aStartLinePastTheEndStartsFromTheTop() throws Exception {
        String text = "P,,\nGEN 1\nGEN 2\nGEN 3\nGEN 4\nGEN 5\n";
        ReadingPlan plan = new ReadingPlan(new ByteArrayInputStream(text.getBytes("UTF-8")), 9,
                DAY.parse("20240108"), 5, new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)), null);
        // The schedule holds one TreeSet per day. A single set of all five means the schedule
        // began again at GEN 1 and placed every reading on the first day.
        assertEquals("[[GEN 1, GEN 2, GEN 3, GEN 4, GEN 5]]", new ArrayList<TreeSet<BibleReference>>(plan.getSchedule().values()).toString());
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        // A negative offset gives a past day, for example -1 for yesterday.
        day.add(Calendar.DATE, offset);
        return DAY.format(day.getTime());
    }

    private static File planFile() {
        return new File(BibleRepository.getReadingPlanDir(), "plan.txt");
    }

    private static ReadingPlanActivity openPlan() throws Exception {
        // The header has the plan name followed by two empty fields. aPlansActionIconOpensItsLink
        // fills them with a link type and address.
        return openPlan("Test plan,,");
    }

    /** A saved plan of three days: two days ago, yesterday and today. */
    private static ReadingPlanActivity openPlan(String header) throws Exception {
        // Group 0 is two days ago, group 1 is yesterday and group 2 is today, with one reading
        // each. "MAT 2:1-12" is a verse range within a chapter.
        FileUtils.writeStringToFile(planFile(), header + "\n" + day(-2) + " MAT 1\n" + day(-1) + " MAT 2:1-12\n" + day(0) + " JHN 1\n", "UTF-8");
        ReadingPlanActivity activity = Robolectric.buildActivity(ReadingPlanActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ExpandableListView planList(Activity activity) {
        return activity.findViewById(R.id.readinglist);
    }

    private static View child(Activity activity, int group, int id) {
        ExpandableListView list = planList(activity);
        // Gives a view from the first child, the first reading, of the given group.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list).findViewById(id);
    }

    private static List<String> savedReadings() throws Exception {
        List<String> lines = FileUtils.readLines(planFile(), "UTF-8");
        // -1 so that no weekday is treated as a day off.
        return readings(lines, -1);
    }

    @Test
    public void aTickSavesTheReadingAsRead() throws Exception {
        ReadingPlanActivity activity = openPlan();
        ((CheckBox) child(activity, 0, R.id.reading_plan_list_item_child_checkbox)).performClick();
        // A ticked reading is saved with a leading '*'. The others are written back unchanged.
        assertEquals(Arrays.asList("*MAT 1", "MAT 2:1-12", "JHN 1"), savedReadings());
    }

    @Test
    public void markingUpToADayMarksTheEarlierOnes() throws Exception {
        ReadingPlanActivity activity = openPlan();
        ExpandableListView list = planList(activity);
        // Tapping yesterday's group title asks whether to mark up to that day.
        list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.reading_plan_list_item_group_title).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming marks the two earlier days and leaves today's reading as it was.
        assertEquals(Arrays.asList("*MAT 1", "*MAT 2:1-12", "JHN 1"), savedReadings());
    }

    @Test
    public void aReadingOpensItsPassage() throws Exception {
        ReadingPlanActivity activity = openPlan();
        // Group 1's reading is "MAT 2:1-12". The intent carries the book, chapter 2 and the
        // range's first verse, 1.
        child(activity, 1, R.id.reading_plan_list_item_child_title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BookChapter", intent.getStringExtra("DisplayContext"));
        assertEquals("MAT", intent.getStringExtra("BookKey"));
        assertEquals(2, intent.getIntExtra("ChapterNumber", 0));
        assertEquals(1, intent.getIntExtra("VerseNumber", 0));
    }

    @Test
    public void theListDialogDeletesAPlan() throws Exception {
        ReadingPlanActivity activity = openPlan();
        // Called as a click handler with a null view.
        activity.OnViewList(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The plans are listed by the header's text before its first comma.
        assertEquals("Test plan", dialog.getListView().getAdapter().getItem(0).toString());
        // The plan is picked first; the positive button then deletes it.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(planFile().exists());
        // After the only plan file is deleted, the list has no groups.
        assertEquals(0, planList(activity).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aPlansActionIconOpensItsLink() throws Exception {
        // The header's second and third fields give the action type and its address.
        ReadingPlanActivity activity = openPlan("Test plan,URL,https://plans.example/today");
        // Today's reading in group 2 carries the icon.
        View icon = child(activity, 2, R.id.reading_plan_list_item_child_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://plans.example/today", intent.getDataString());
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        ReadingPlanActivity activity = openPlan();
        activity.OnHelp(null);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The help page is a WebView placed as the first child of the dialog's custom panel.
        WebView page = (WebView) ((ViewGroup) help.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The page text is loaded through loadDataWithBaseURL, and it is checked for its heading.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Reading plans</h3>"));
    }
}
