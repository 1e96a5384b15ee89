/*
 * Robolectric tests of the Bible download screen, run against a local BibleDownloadServer. The
 * server serves a per-test copy of the stub modules together with the bundled Bibles. Each test
 * begins from a fresh first start. The app is then pointed at the server's catalogue by typing a
 * URL into the Search box, so every BibleDownloadActivity built later loads the list from that
 * server. Tests open the list through openList, which waits for the loading dialog to close. They
 * tap rows through choose, answer each dialog's button, and then poll for the toast that reports
 * the result. They check the installed files in BibleRepository's Bibles folder and the parsed
 * Book in downloadedBibles.
 */
package com.lorrovio.biblebookmarkfree.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.lorrovio.biblebookmarkfree.util.ZipExtractor;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import downloadserver.BibleDownloadServer;

/**
 * Each test gets new temporary folders and a new server, so nothing a test installs or edits
 * carries into the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleDownloadActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, together with the
     * modules copy and the zip files made in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server reads from this copy, so a test can rewrite a module here to change what the
     * catalogue offers, as the update test does.
     */
    private File modules;
    /**
     * Started in setUp and stopped in tearDown; anUnreachableCatalogueShowsTheFailure stops it
     * early to make the fetch fail.
     */
    private BibleDownloadServer server;

    @Before
    public void setUp() throws Exception {
        // A first start, then the catalogue address through the Search box.
        TestSupport.freshStart();
        // The first MainActivity start puts the bundled Bible in place, which gives
        // getCurrentBibleName a value; several tests choose that Bible by name.
        Robolectric.buildActivity(MainActivity.class).setup();
        modules = tmp.newFolder("modules");
        // The stubs are copied rather than served in place, so edits made by a test never reach
        // the stubs on disk.
        FileUtils.copyDirectory(new File("stubs/downloadserver/modules"), modules);
        // The second folder adds the bundled Bibles to the catalogue, so the Bible already being
        // read shows up as an installed row. The port is passed as 0.
        server = new BibleDownloadServer(0, Arrays.asList(modules, new File("src/main/assets/Bibles")));
        setCatalogue(server.getCatalogueUrl());
    }

    @After
    public void tearDown() {
        // Stopping the server here ends it after every test, whether the test passed or failed.
        server.stop();
    }

    /** As the README says: "URL:<address>" in the Search box. */
    private static void setCatalogue(String url) {
        // A throwaway SearchActivity is used only to enter the address; it is destroyed at the end
        // so no activity from setup stays alive into the test.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        EditText text = search.get().findViewById(R.id.txtSearch);
        text.setText("URL:" + url);
        // This call fires the box's editor action as if the keyboard's search key were pressed,
        // which is what makes the "URL:" text take effect.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.pause().stop().destroy();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 seconds in all. Each pass idles the main
     * looper so that callbacks posted by background downloads can run. The final assert fails the
     * test if the condition never came true.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The latest dialog is taken to be the one shown while the catalogue loads; the screen is
     * returned only after that dialog has closed.
     */
    private static BibleDownloadActivity openList() throws InterruptedException {
        BibleDownloadActivity activity = Robolectric.buildActivity(BibleDownloadActivity.class).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * The adapter is fetched from the list each time, so it always reflects what the activity
     * currently shows.
     */
    private static BookListAdapter adapter(BibleDownloadActivity activity) {
        return (BookListAdapter) ((ExpandableListView) activity.findViewById(android.R.id.list)).getExpandableListAdapter();
    }

    /** Taps the catalogue row whose key or Bible name is given, and answers its dialog's button. */
    private static DownloadItem choose(BibleDownloadActivity activity, String name, int button) {
        ExpandableListView list = activity.findViewById(android.R.id.list);
        BookListAdapter adapter = adapter(activity);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                DownloadItem item = adapter.getDownloadItem(g, c);
                if (item.key.equals(name) || item.bibleName.equals(name)) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                    // Idling runs whatever the button posted before the caller checks toasts or
                    // files.
                    ShadowLooper.idleMainLooper();
                    return item;
                }
            }
        }
        // Reached only when no group holds a matching row.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Opens the list, confirms the row's download dialog, then waits for the exact success toast,
     * for example "KJV-SN installed".
     */
    private static void install(String key, String toast) throws InterruptedException {
        choose(openList(), key, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsTheCatalogueByLanguage() throws Exception {
        BibleDownloadActivity activity = openList();
        BookListAdapter adapter = adapter(activity);
        // Groups follow LanguageName.txt: English before German.
        assertEquals("en", adapter.getGroup(0));
        assertEquals("de", adapter.getGroup(adapter.getGroupCount() - 1));
        // Passing null for the convert view and the parent makes the adapter inflate a new row for
        // the check.
        View row = adapter.getChildView(adapter.getGroupCount() - 1, 0, false, null, null);
        assertEquals("Beispielbibel", ((TextView) row.findViewById(R.id.bible_list_name)).getText().toString());
        // At this point de_PLN has not been installed yet, so the row's right image is expected to
        // be invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.bible_list_right_image).getVisibility());
        String current = BibleRepository.getCurrentBibleName();
        // The negative button dismisses the dialog without acting, so this call only locates the
        // row of the Bible being read.
        DownloadItem bundled = choose(activity, current, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(bundled.installed);
        assertFalse(bundled.updateAvailable);
    }

    @Test
    public void installsAStrongsModule() throws Exception {
        install("en_KJV-SN", "KJV-SN installed");
        for (String ext : new String[]{".txt", ".idx", ".dict", ".sn"}) {
            // A Strong's module must leave all four files, .txt, .idx, .dict and .sn, in the
            // Bibles folder.
            assertTrue(ext, new File(BibleRepository.getBiblesDir(), "en_KJV-SN" + ext).exists());
        }
        // The downloaded archive is expected to be gone once it has been unpacked.
        assertFalse(new File(BibleRepository.getBiblesDir(), "en_KJV-SN.zip").exists());
        Book book = BibleRepository.downloadedBibles.get("en_KJV-SN");
        // The verse text keeps its <G...> tags as written in the module.
        assertEquals("In this sample the word<G3056> comes first<G4413>.", book.getVerse(new VerseRef("JHN", 1, 1)).getText());
        // \R splits on any line break sequence, so only the first line of the dictionary entry is
        // compared.
        assertEquals("word: what is said;", book.lookupStrongs("G3056").split("\\R")[0]);
        // searchSn returns every verse that is tagged with the number, in verse order.
        assertEquals(Arrays.asList(new VerseRef("JHN", 1, 1), new VerseRef("JHN", 1, 2)), book.searchSn("G3056"));
    }

    @Test
    public void aChangedDateOffersAnUpdateThatInstalls() throws Exception {
        install("de_PLN", "Beispielbibel installed");
        File txt = new File(modules, "de_PLN.txt");
        // Only the served copy changes; the installed copy still has the 2024-01-01 date and the
        // old wording, which is what the list compares against.
        FileUtils.writeStringToFile(txt, FileUtils.readFileToString(txt, "UTF-8")
                .replace("2024-01-01", "2025-02-02").replace("kurzer Satz", "neuer Satz"), "UTF-8");

        BibleDownloadActivity activity = openList();
        BookListAdapter adapter = adapter(activity);
        // Group count minus one is the German group, and child 0 there is the de_PLN row.
        View row = adapter.getChildView(adapter.getGroupCount() - 1, 0, false, null, null);
        assertEquals("Beispielbibel (update)", ((TextView) row.findViewById(R.id.bible_list_name)).getText().toString());
        choose(activity, "de_PLN", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Beispielbibel updated".equals(ShadowToast.getTextOfLatestToast()));
        Book book = BibleRepository.downloadedBibles.get("de_PLN");
        assertEquals("2025-02-02", book.getDate());
        assertEquals("Am Anfang dieses Beispiels steht ein neuer Satz.", book.getVerse(new VerseRef("JHN", 1, 1)).getText());
    }

    @Test
    public void removesAModuleButNotTheCurrentBible() throws Exception {
        install("de_PLN", "Beispielbibel installed");
        BibleDownloadActivity activity = openList();
        // Confirming an installed row brings up a second dialog, and the next line confirms that
        // one as well.
        choose(activity, "de_PLN", DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Beispielbibel removed", ShadowToast.getTextOfLatestToast());
        // Both the text file and its index must be deleted, and the Book must be dropped from
        // downloadedBibles.
        assertFalse(new File(BibleRepository.getBiblesDir(), "de_PLN.txt").exists());
        assertFalse(new File(BibleRepository.getBiblesDir(), "de_PLN.idx").exists());
        assertNull(BibleRepository.downloadedBibles.get("de_PLN"));

        String current = BibleRepository.getCurrentBibleName();
        // The same confirm path used on the current Bible ends in a refusal toast, and the current
        // Bible does not change.
        choose(activity, current, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The Bible being read cannot be removed", ShadowToast.getTextOfLatestToast());
        assertEquals(current, BibleRepository.getCurrentBibleName());
    }

    @Test
    public void aModuleZipWithAFolderEntryExtracts() throws Exception {
        File zip = tmp.newFile("folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notes/"));
            out.putNextEntry(new ZipEntry("notes/readme.txt"));
            out.write("hello".getBytes("UTF-8"));
        }
        File dir = tmp.newFolder("out");
        // extractFromPath reports success by returning true.
        assertTrue(new ZipExtractor().extractFromPath(zip.getPath(), dir));
        assertEquals("hello", FileUtils.readFileToString(new File(dir, "notes/readme.txt"), "UTF-8"));
    }

    @Test
    public void anUnreachableCatalogueShowsTheFailure() throws Exception {
        // The address is kept before stopping the server, so the app is pointed at a catalogue URL
        // that no longer answers.
        String url = server.getCatalogueUrl();
        server.stop();
        setCatalogue(url);
        // Here the loading dialog closes because the fetch failed; the toast reports that failure.
        openList();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }
}
