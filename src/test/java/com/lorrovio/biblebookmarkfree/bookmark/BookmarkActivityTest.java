/*
 * Exercises the tag tree screen through its list rows and dialogs and checks the outcome in the
 * saved Profile/Bookmark.xml, not only on screen. Helpers find a row by tag name, tap or
 * long-press it, pick an entry from the long-press menu, type a name into the latest dialog and
 * confirm it. The tests cover adding, renaming and deleting tags, refused names, and moving a tag
 * through a second BookmarkActivity in move mode. They also add a selected verse from MainActivity
 * to a chosen tag. Each starts from fresh storage, so default tags such as Favorites are present.
 */
package com.lorrovio.biblebookmarkfree.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.RequestCode;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.VerseOptionActivity;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    /** The user tree's root: the app language's tree name. */
    private static String root() {
        // Tag paths in these tests begin with this name, so it is read from the app's resources
        // rather than written out.
        return RuntimeEnvironment.getApplication().getString(R.string.ttl_eng);
    }

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    private static Intent intent(BookmarkActivity.BookmarkMode mode) {
        // The mode travels as its ordinal under BookmarkOperation.
        return new Intent().setClassName("com.lorrovio.biblebookmarkfree", BookmarkActivity.class.getName())
                .putExtra("BookmarkOperation", mode.ordinal());
    }

    private static BookmarkActivity open(Intent intent) {
        return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
    }

    private static int row(BookmarkActivity activity, String name) {
        ListView list = activity.findViewById(R.id.bookmarkListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Positions come from matching each adapter item's TagGroup name; a name not shown
            // fails the test with an AssertionError.
            if (((TagGroup) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " is not shown");
    }

    private static void tap(BookmarkActivity activity, String name) {
        ListView list = activity.findViewById(R.id.bookmarkListView);
        int position = row(activity, name);
        // A freshly built row view is passed, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longPress(BookmarkActivity activity, String name) {
        ListView list = activity.findViewById(R.id.bookmarkListView);
        int position = row(activity, name);
        // The long-click listener is called directly with a null view, so only the position
        // reaches it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Long-presses a tag and picks an item of its menu (select, add, rename, delete, move). */
    private static void menu(BookmarkActivity activity, String name, int item) {
        longPress(activity, name);
        // The menu is the newest dialog, and the item index picks the action: 1 adds a child, 2
        // renames, 3 deletes, 4 moves.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
    }

    private static EditText editText(View view) {
        // Depth-first search of the view tree, returning the first EditText found or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the open name dialog and presses OK. */
    private static void enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's decor view holds its whole layout, so the name field is searched for there.
        editText(dialog.getWindow().getDecorView()).setText(name);
        pressOk();
    }

    /** OK on the open dialog; the dialog hands the click on through the main looper. */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tag paths Profile/Bookmark.xml holds now, such as "My Bookmarks/Topics/Hope". */
    private static List<String> saved() throws Exception {
        List<String> paths = new ArrayList<>();
        NodeList groups = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(BibleRepository.getProfileDir(), "Bookmark.xml")).getElementsByTagName("TagGroup");
        for (int i = 0; i < groups.getLength(); i++) {
            String path = "";
            // Walking up through TagGroup ancestors prepends each name, so Hope inside Topics
            // yields "/Topics/Hope"; the walk stops at the first ancestor that is not a TagGroup,
            // and the tree name from root() goes in front.
            for (Element e = (Element) groups.item(i); e.getTagName().equals("TagGroup"); e = (Element) e.getParentNode()) {
                path = "/" + e.getAttribute("name") + path;
            }
            paths.add(root() + path);
        }
        return paths;
    }

    @Test
    public void createsRenamesAndDeletesTags() throws Exception {
        BookmarkActivity activity = open(intent(BookmarkActivity.BookmarkMode.SelectBookmark));

        // Item 1 on the root adds a child named through the dialog; the toast and the file both
        // confirm it.
        menu(activity, root(), 1);
        enterName("Faith");
        assertEquals("Faith saved", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().contains(root() + "/Faith"));

        // Renaming replaces the saved path rather than adding a second one.
        menu(activity, "Faith", 2);
        enterName("Hope");
        assertTrue(saved().contains(root() + "/Hope"));
        assertFalse(saved().contains(root() + "/Faith"));

        menu(activity, "Hope", 3);
        // Delete asks for confirmation; OK removes the tag, and the default Favorites is left.
        pressOk();
        assertEquals("Hope deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().contains(root() + "/Hope"));
        assertTrue(saved().contains(root() + "/Favorites"));
    }

    @Test
    public void refusesSystemAndTakenNames() throws Exception {
        BookmarkActivity activity = open(intent(BookmarkActivity.BookmarkMode.SelectBookmark));
        String invalid = activity.getString(R.string.invalid_bookmark_name);
        // Taken before the attempts, so the final equality shows that none of them changed the
        // file.
        List<String> before = saved();

        menu(activity, root(), 1);
        // A leading underscore is refused for new names and renames alike, and a name a sibling
        // already has is refused with its own message.
        enterName("_Secret");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        menu(activity, root(), 1);
        enterName("Favorites");
        assertEquals("Favorites already exists", ShadowToast.getTextOfLatestToast());
        menu(activity, "Favorites", 2);
        enterName("_Favorites");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertEquals(before, saved());

        // Long-pressing the system tag _Highlight shows this toast; the test picks no menu item
        // for it.
        longPress(activity, "_Highlight");
        assertEquals(activity.getString(R.string.cant_rename_system_tags), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesATagButNotIntoItselfOrItsDescendant() throws Exception {
        BookmarkActivity activity = open(intent(BookmarkActivity.BookmarkMode.SelectBookmark));
        menu(activity, root(), 1);
        enterName("Topics");
        menu(activity, "Topics", 1);
        enterName("Prayer");
        menu(activity, root(), 1);
        enterName("Hope");

        // Item 4 moves nothing yet; it starts BookmarkActivity for a result in MoveBookmark mode
        // to pick the target.
        menu(activity, "Topics", 4);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.BookmarkMode.MoveBookmark.ordinal(), request.intent.getIntExtra("BookmarkOperation", -1));
        BookmarkActivity picker = open(request.intent);
        // In the picker a long press chooses the target and a tap opens a tag to show its
        // children, which is how Prayer becomes reachable.
        longPress(picker, "Topics");
        assertEquals(picker.getString(R.string.cant_move_into_itself), ShadowToast.getTextOfLatestToast());
        tap(picker, "Topics");
        longPress(picker, "Prayer");
        assertEquals("Topics cannot move into its own sub-tag", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the picker open.
        assertFalse(picker.isFinishing());

        menu(activity, "Hope", 4);
        request = shadowOf(activity).getNextStartedActivityForResult();
        picker = open(request.intent);
        longPress(picker, "Topics");
        // A valid target finishes the picker at once; its result is then handed to the first
        // activity by hand, which performs the move and saves it.
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(saved().contains(root() + "/Topics/Hope"));
        assertFalse(saved().contains(root() + "/Hope"));
    }

    @Test
    public void opensATagAndAddsTheSelectedVerseToTheChosenOne() throws Exception {
        BookmarkActivity selector = open(intent(BookmarkActivity.BookmarkMode.SelectBookmark));
        // In SelectBookmark mode a tap opens the tag's verses in MainActivity, named by its full
        // path.
        tap(selector, "Favorites");
        Intent shown = shadowOf(selector).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Bookmark", shown.getStringExtra("DisplayContext"));
        assertEquals(root() + "/Favorites", shown.getStringExtra("BookmarkPath"));

        // The reading screen: a tap has selected Matthew 1:1, and the verse menu asks to add it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectedVerses is static shared state, which freshStart clears before each test.
        BibleRepository.selectedVerses.add(new VerseRef("MAT", 1, 1));
        // The verse menu's answer is delivered as if VerseOptionActivity returned it; AddBookmark
        // makes MainActivity ask for a tag.
        main.onActivityResult(RequestCode.ContextMenu.ordinal(), Activity.RESULT_OK, new Intent()
                .putExtra("Ret_ActionEnum", VerseOptionActivity.VerseAction.AddBookmark.toString())
                .putExtra("Ret_SelectedVerse", "MAT:1:1"));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RequestCode.BookmarkAdd.ordinal(), request.requestCode);

        BookmarkActivity chooser = open(request.intent);
        // In this chooser a tap returns the tag's full path instead of opening it.
        tap(chooser, "Favorites");
        assertEquals(root() + "/Favorites", shadowOf(chooser).getResultIntent().getStringExtra("Ret_SelectedTagGroupPath"));
        shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        String xml = new String(java.nio.file.Files.readAllBytes(new File(BibleRepository.getProfileDir(), "Bookmark.xml").toPath()), "UTF-8");
        // The file text is the failure message, so a mismatch shows what was written.
        assertTrue(xml, xml.contains("<Start Book=\"MAT\" Chapter=\"1\" Verse=\"1\"/>"));
    }
}
