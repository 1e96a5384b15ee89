/*
 * Drives MainActivity the way a user does. A long press on a verse row starts VerseOptionActivity,
 * one of its buttons is pressed, and its result code and intent are fed back to MainActivity. The
 * tests then check what that produced: spans drawn into the verse text, the latest dialog, the
 * clipboard, started intents, saved files and static BibleRepository fields. Rows are found by
 * asking the adapter which group holds a verse and scrolling that group into view, so only
 * laid-out rows are touched. Several tests start MainActivity again to prove that state outlives a
 * restart.
 */
package com.lorrovio.biblebookmarkfree.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.NotesActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.VerseExpandableListAdapter;
import com.lorrovio.biblebookmarkfree.VerseOptionActivity;
import com.lorrovio.biblebookmarkfree.bookmark.BookmarkActivity;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.lorrovio.biblebookmarkfree.view.VerseView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verse actions' results and the display contexts MainActivity shows them in. */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    @Before
    public void setUp() {
        // Runs before every test; the tests read static BibleRepository fields and files in the
        // profile directory, so they depend on the state this sets up.
        TestSupport.freshStart();
    }

    /**
     * Builds the BookChapter display context, for example chapter("GEN", 1, 3) for Genesis 1 at
     * verse 3; a plain new Intent() is used where the tests expect Matthew 1.
     */
    private static Intent chapter(String book, int chapter, int verse) {
        return new Intent().putExtra("DisplayContext", "BookChapter").putExtra("BookKey", book)
                .putExtra("ChapterNumber", chapter).putExtra("VerseNumber", verse);
    }

    /**
     * Group indexes are not verse numbers, because the list can also hold rows that are not Bible
     * text, so the adapter does the mapping.
     */
    private static int groupOf(ExpandableListView list, int verse) {
        return ((VerseExpandableListAdapter) list.getExpandableListAdapter()).findGroupForVerse(verse);
    }

    /** The shown row of a group, scrolled into view. */
    private static VerseView rowAt(ExpandableListView list, int group) {
        // Scrolling first matters because a ListView only has child views for the positions on
        // screen.
        list.setSelectedGroup(group);
        // Lets the scroll and layout pass run before children are read.
        MainScreen.idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Children are indexed from the first visible position; for example, flat position 20 with
        // position 18 first on screen is child 2.
        return (VerseView) list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static VerseView row(MainActivity main, int verse) {
        return rowAt(TestSupport.shownList(main), groupOf(TestSupport.shownList(main), verse));
    }

    private static Spanned textOf(MainActivity main, int verse) {
        // Child 1 of a VerseView is the TextView that carries the verse text with its highlight
        // and icon spans.
        CharSequence text = ((TextView) row(main, verse).getChildAt(1)).getText();
        // Plain text is wrapped so that getSpans still works and simply finds no spans.
        return text instanceof Spanned ? (Spanned) text : new android.text.SpannableString(text);
    }

    /** Long press on a verse, then one button of the verse options, whose result goes back. */
    private static void act(MainActivity main, int verse, Consumer<VerseOptionActivity> button) {
        ExpandableListView list = TestSupport.shownList(main);
        VerseView view = row(main, verse);
        // Position and id are passed as 0, so the verse pressed is told by the row view alone.
        list.getOnItemLongClickListener().onItemLongClick(list, view, 0, 0);
        // The long press has started VerseOptionActivity; its intent is reused to build that
        // activity so that it receives the same extras.
        Intent options = shadowOf(main).getNextStartedActivity();
        VerseOptionActivity option = Robolectric.buildActivity(VerseOptionActivity.class, options).setup().get();
        button.accept(option);
        // Hands the option screen's result back as if it had finished, then idles so MainActivity
        // redraws before the caller asserts.
        shadowOf(main).receiveResult(options, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        MainScreen.idle();
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog from any activity, cast to the androidx AlertDialog that
        // the app shows.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        MainScreen.idle();
    }

    private static void pick(int item) {
        ListView items = dialog().getListView();
        // Clicks the row view at that index with the index as its id, so the item must already be
        // laid out in the dialog list.
        items.performItemClick(items.getChildAt(item), item, item);
        MainScreen.idle();
    }

    private static List<String> shown(MainActivity main) {
        List<String> verses = new ArrayList<>();
        for (Bookmark b : ((VerseExpandableListAdapter) TestSupport.shownList(main).getExpandableListAdapter()).getItems()) {
            // Rows that are not Bible text add their own text, so callers can compare plain
            // strings such as "MAT 1:6".
            verses.add(b.isBibleText() ? b.getVerse().toString() : b.getText());
        }
        return verses;
    }

    private static int drawnColor(MainActivity main, int verse) {
        return textOf(main, verse).getSpans(0, 999, BackgroundColorSpan.class)[0].getBackgroundColor();
    }

    @Test
    public void highlightShowsStaysAfterRestartAndClears() throws Exception {
        MainActivity main = MainScreen.start(new Intent()).get();
        act(main, 3, o -> o.verse_selectedOption_highlightpen_blue_onClick(null));
        assertEquals(1, textOf(main, 3).getSpans(0, 999, BackgroundColorSpan.class).length);
        String saved = FileUtils.readFileToString(new File(BibleRepository.getProfileDir(), "Bookmark.xml"), "UTF-8");
        // matches() must cover the whole file and .* does not cross line breaks without (?s), so
        // this also expects the saved XML to be on one line.
        assertTrue(saved.matches(".*name=\"BLUE\"><Bookmark><Start Book=\"MAT\" Chapter=\"1\" Verse=\"3\"/>.*"));

        main = MainScreen.start(new Intent()).get();
        assertEquals(1, textOf(main, 3).getSpans(0, 999, BackgroundColorSpan.class).length);
        act(main, 3, o -> o.verse_selectedOption_highlightpen_white_onClick(null));
        assertEquals(0, textOf(main, 3).getSpans(0, 999, BackgroundColorSpan.class).length);

        // Each of the seven swatches, tapped through the layout, paints the verse in its own colour.
        int[] pens = {R.id.verse_highlightPurple, R.id.verse_highlightBlue, R.id.verse_highlightGreen,
                R.id.verse_highlightOrange, R.id.verse_highlightRed, R.id.verse_highlightSelected, R.id.verse_highlight};
        int[] swatches = new int[pens.length];
        for (int i = 0; i < pens.length; i++) {
            // Copies the loop index into an effectively final variable for the lambda, which
            // writes its swatch colour into the array.
            int pen = i;
            // Uses verses 16 to 22, one per pen, so no two pens paint the same verse.
            act(main, 16 + i, o -> {
                View button = o.findViewById(pens[pen]);
                // getCurrent() picks the drawable shown for the button's present state, and its
                // default colour is what the drawn span must match.
                swatches[pen] = ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
                button.performClick();
            });
            assertEquals(swatches[i], drawnColor(main, 16 + i));
        }
        // Restarting proves that all seven colours come back from storage, not just from the
        // screen.
        main = MainScreen.start(new Intent()).get();
        for (int i = 0; i < pens.length; i++) {
            assertEquals(swatches[i], drawnColor(main, 16 + i));
        }

        main = MainScreen.start(chapter("GEN", 1, 3)).get();
        act(main, 3, o -> o.verse_selectedOption_highlightpen_blue_onClick(null));
        assertEquals(main.getString(R.string.msg_non_share_options), message());
        // A result of 0 from getHighlightColor shows that the Genesis verse was given no
        // highlight.
        assertEquals(0, TagGroup.getHighlightColor(new VerseRef("GEN", 1, 3)));
    }

    @Test
    public void copyShareAndSelection() {
        MainActivity main = MainScreen.start(new Intent()).get();
        act(main, 4, o -> o.verse_selectedOption_Copy_onClick(null));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Ram was the father of Amminadab"));

        act(main, 5, o -> o.verse_selectedOption_Share_onClick(null));
        // The started intent is the chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // (?s) lets .* cross the line break between the verse text and its reference "Mat 1:5".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)Salmon was the father of Boaz.*Mat 1:5.*"));

        act(main, 5, o -> o.verse_selectedOption_CopyAll_onClick(null));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("(?s)This is the record.*So there were fourteen generations.*"));
        act(main, 5, o -> o.verse_selectedOption_ShareAll_onClick(null));
        send = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.menu_share_chapter), send.getStringExtra(Intent.EXTRA_TITLE));

        // Each SelectAll press opens a dialog whose list items are picked by index; the counts
        // below are what items 0, 1 and 2 leave selected, and each pick starts from the previous
        // result.
        act(main, 5, o -> o.verse_selectedOption_SelectAll_onClick(null));
        pick(0);
        assertEquals(25, BibleRepository.selectedVerses.size());
        act(main, 5, o -> o.verse_selectedOption_SelectAll_onClick(null));
        pick(1);
        assertEquals(0, BibleRepository.selectedVerses.size());
        act(main, 5, o -> o.verse_selectedOption_SelectAll_onClick(null));
        pick(2);
        assertEquals(24, BibleRepository.selectedVerses.size());
        act(main, 5, o -> o.verse_selectedOption_SelectAll_onClick(null));
        pick(3);
        // Item 3 starts another MainActivity, which is started here from the intent MainActivity
        // sent.
        MainActivity compare = MainScreen.start(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(26, shown(compare).size());
    }

    @Test
    public void addedBookmarkShowsInItsTagAndIsRemoved() {
        MainActivity main = MainScreen.start(new Intent()).get();
        TagGroup favorites = BibleRepository.getTagGroups().getChildNamed("Favorites");
        act(main, 6, o -> o.verse_selectedOption_AddBookmark_onClick(null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), chooser.getComponent().getClassName());
        // Answers the BookmarkActivity request as if the Favorites tag had been picked, by
        // returning its path.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("Ret_SelectedTagGroupPath", favorites.getPath()));
        assertTrue(favorites.getVerses().contains(new VerseRef("MAT", 1, 6)));

        main.findViewById(R.id.btn_select_bookmark).performClick();
        chooser = shadowOf(main).getNextStartedActivity();
        // The same answer to the bookmark button's request makes MainActivity list the verses of
        // Favorites.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("Ret_SelectedTagGroupPath", favorites.getPath()));
        MainScreen.idle();
        assertTrue(shown(main).contains("MAT 1:6"));

        act(main, 6, o -> o.verse_selectedOption_RemoveBookmark_onClick(null));
        // The remove dialog lists choices with checkboxes; checking item 0 before OK is needed for
        // anything to be removed.
        dialog().getListView().setItemChecked(0, true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.msg_selected_bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(!favorites.getVerses().contains(new VerseRef("MAT", 1, 6)));
    }

    @Test
    public void aNoteShowsItsIconInAllNotesAndInANotesSearch() {
        MainActivity main = MainScreen.start(new Intent()).get();
        act(main, 2, o -> o.verse_selectedOption_Note_onClick(null));
        // Item 0 of the note dialog starts NotesActivity, whose result comes back with no data
        // intent.
        pick(0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, edit).setup().get();
        ((EditText) notes.findViewById(R.id.notes_text)).setText("Isaac was the promised son");
        notes.onSaveClick(null);
        shadowOf(main).receiveResult(edit, shadowOf(notes).getResultCode(), null);
        MainScreen.idle();
        // The saved note shows as one image span in the verse text.
        assertEquals(1, textOf(main, 2).getSpans(0, 999, ImageSpan.class).length);

        main.findViewById(R.id.btn_view_verse_with_notes).performClick();
        MainActivity all = MainScreen.start(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(main.getString(R.string.title_all_notes), MainScreen.text(all, R.id.tv_bible_book));
        assertTrue(shown(all).contains("MAT 1:2"));

        MainActivity found = MainScreen.start(new Intent().putExtra("DisplayContext", "SearchResult")
                .putExtra("SearchCriteria", "GEN,REV|promised").putExtra("SearchNotes", true)).get();
        assertTrue(shown(found).contains("MAT 1:2"));
    }

    @Test
    public void aTapOnEitherHalfOfTheBookmarkIconListsTheVersesBookmarks() {
        MainScreen.start(new Intent());
        // Bookmarks MAT 1:6 straight in the repository, and rebuildVerseGroups is called so that
        // the change takes effect before the restart below.
        BibleRepository.getTagGroups().getChildNamed("Favorites").addVerses(List.of(new VerseRef("MAT", 1, 6)));
        TagGroup.rebuildVerseGroups();
        BibleRepository.profileVerses.add(new VerseRef("MAT", 1, 6));   // its note icon follows
        MainActivity main = MainScreen.start(new Intent()).get();
        TextView text = (TextView) row(main, 6).getChildAt(1);
        Spanned shown = (Spanned) text.getText();
        // The first image span in the verse text is taken as the bookmark icon.
        ImageSpan bookmarkIcon = shown.getSpans(0, shown.length(), ImageSpan.class)[0];
        int at = shown.getSpanStart(bookmarkIcon);
        Layout layout = text.getLayout();
        // One pixel above the baseline of the icon's line keeps the touch inside the icon's
        // height.
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(at)) - 1;

        for (float part : new float[] {0.25f, 0.75f}) {
            // Touches at 25% and then at 75% of the icon's width, measured from where the icon is
            // drawn, so both halves are tried.
            float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + bookmarkIcon.getDrawable().getBounds().width() * part;
            long now = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is sent; the assertions show that it alone opens the tag list
            // without starting an activity.
            text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            MainScreen.idle();

            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("Favorites", dialog().getListView().getAdapter().getItem(0));
            // Dismissing keeps the next round's dialog() from finding this one.
            dialog().dismiss();
        }
    }

    @Test
    public void cameraAndImportAddPhotosThatAllPhotosLists() throws Exception {
        MainActivity main = MainScreen.start(chapter("MAT", 2, 1)).get();
        act(main, 1, o -> o.verse_selectedOption_Camera_onClick(null));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorrovio.biblebookmarkfree.files", output.getAuthority());
        // Stands in for the camera by writing bytes to the file behind the output URI: the path
        // with its "/external/" prefix removed, under external storage.
        FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), output.getPath().replace("/external/", "")), new byte[] {1, 2, 3});
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // A dialog follows each added photo, and the negative button closes it.
        click(DialogInterface.BUTTON_NEGATIVE);

        act(main, 2, o -> o.verse_selectedOption_ImportPhoto_onClick(null));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        FileUtils.writeByteArrayToFile(picked, new byte[] {4, 5});
        // A file URI to a temp file plays the part of the picked gallery image.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        click(DialogInterface.BUTTON_NEGATIVE);
        // Both the camera and the imported photo end up in the image directory.
        assertEquals(2, BibleRepository.getImageDir().list().length);

        main.findViewById(R.id.btn_view_all_photos).performClick();
        MainActivity all = MainScreen.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(shown(all).containsAll(List.of("MAT 2:1", "MAT 2:2")));
    }

    @Test
    public void aSearchShowsItsVersesOrTheNoHitMessage() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.txtSearch)).setText("wine");
        search.onSearchClick(null);
        // The search activity's next started intent is the MainActivity that shows the hits.
        MainActivity result = MainScreen.start(shadowOf(search).getNextStartedActivity()).get();
        assertTrue(shown(result).containsAll(List.of("JHN 2:3", "JHN 2:9")));

        ((EditText) search.findViewById(R.id.txtSearch)).setText("zebra");
        search.onSearchClick(null);
        result = MainScreen.start(shadowOf(search).getNextStartedActivity()).get();
        assertEquals(result.getString(R.string.msg_error_empty_result), ShadowToast.getTextOfLatestToast());
        // With no hits, MainActivity shows the empty-result toast and finishes itself.
        assertTrue(result.isFinishing());
    }

    @Test
    public void crossReferencesAndSideBySideReferencesShowTheirVerses() {
        MainActivity main = MainScreen.start(chapter("JHN", 3, 16)).get();
        act(main, 16, o -> o.verse_selectedOption_CrossReference_onClick(null));
        // The cross-reference option starts a MainActivity whose header begins with the verse,
        // followed by its references.
        MainActivity tsk = MainScreen.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(MainScreen.text(tsk, R.id.verse_results).startsWith("John 3:16"));
        assertTrue(shown(tsk).containsAll(List.of("JN1 4:9", "JN1 4:10", "JHN 3:36")));
        tsk.onTSK_RightClick(null);
        // Two presses move from John 3:16 to John 3:18, one verse per press.
        tsk.onTSK_RightClick(null);
        MainScreen.idle();
        assertTrue(MainScreen.text(tsk, R.id.verse_results).startsWith("John 3:18"));
        // The first entry is not Bible text, so shown() gives its text "Jhn 3:36"; the second is
        // the verse itself.
        assertEquals(List.of("Jhn 3:36", "JHN 3:36"), shown(tsk));

        ExpandableListView list = TestSupport.shownList(main);
        // Taps the row just above verse 16's group in the chapter screen.
        View row = rowAt(list, groupOf(list, 16) - 1);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        // An ACTION_DOWN and an ACTION_UP 20 ms later at the row's middle make a single tap
        // through the list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, y, 0));
        // Moves the looper clock on by one second so that handling posted with a delay after the
        // tap runs before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity sideBySide = MainScreen.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(shown(sideBySide).containsAll(List.of("JHN 3:16", "JN1 4:9", "JN1 4:10", "JHN 3:36")));
    }

    @Test
    public void readingProgressMarkersSetJumpAndClear() {
        MainActivity main = MainScreen.start(new Intent()).get();
        // The green flag dialog's positive button stores verse 2 as the reading progress and draws
        // a flag icon.
        act(main, 2, o -> o.verse_selectedOption_green_flag_onClick(null));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new VerseRef("MAT", 1, 2), BibleRepository.readingProgressGreen);
        assertEquals(1, textOf(main, 2).getSpans(0, 999, ImageSpan.class).length);

        main.setPagerItem(2, false);
        MainScreen.idle();
        // setPagerItem(2, false) shows chapter 2, which the title confirms.
        assertEquals("Matthew:2", MainScreen.title(main));
        act(main, 1, o -> o.verse_selectedOption_green_flag_onClick(null));
        // Flagging from another chapter first shows the text of the verse already flagged, Matthew
        // 1:2.
        assertTrue(message().contains("Abraham was the father of Isaac"));
        // The negative button jumps to the flagged chapter instead of moving the flag.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Matthew:1", MainScreen.title(main));

        act(main, 2, o -> o.verse_selectedOption_green_flag_onClick(null));
        click(DialogInterface.BUTTON_NEUTRAL);
        assertNull(BibleRepository.readingProgressGreen);
        // Clearing also saves an empty string, not a missing key, in the preferences.
        assertEquals("", main.getSharedPreferences("BibleBookmark", 0).getString("ReadingProgressGreen", null));
    }

    @Test
    public void keywordHighlightAndStatisticsShowTheWords() {
        MainActivity main = MainScreen.start(new Intent()).get();
        act(main, 2, o -> {
            EditText words = o.findViewById(R.id.verse_highlightText);
            words.setText("Jacob");
            // Only the key-down Enter event is sent; it applies the typed word as a highlight.
            words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        });
        Spanned verse = textOf(main, 2);
        BackgroundColorSpan word = verse.getSpans(0, 999, BackgroundColorSpan.class)[0];
        // The highlight span covers exactly the matching word, not the whole verse.
        assertEquals("Jacob", verse.subSequence(verse.getSpanStart(word), verse.getSpanEnd(word)).toString());

        act(main, 3, o -> o.verse_selectedOption_Stats_onClick(null));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < dialog().getListView().getCount(); i++) {
            words.add(dialog().getListView().getItemAtPosition(i).toString());
        }
        // The assertion message prints the whole word list when no entry starts with "father (".
        assertTrue(words.toString(), words.stream().anyMatch(w -> w.startsWith("father (")));
    }
}
