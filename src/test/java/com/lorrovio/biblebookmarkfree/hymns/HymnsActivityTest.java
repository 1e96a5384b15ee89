/*
 * Robolectric tests of the hymn-link screen, whose list is kept as "title,url" lines in hymns.list
 * under the profile folder. openList writes that file before it builds the activity, so the
 * activity reads the prepared contents when it starts. Tests then drive the add dialog, located
 * through the decor view by its button label, and the edit and remove dialog, a fragment tagged
 * "dialog". After pausing the activity they read the file back. For the title button, a JDK
 * HttpServer on the loopback address serves small pages: one that refreshes to another, one with a
 * non-refresh http-equiv, and, through any unregistered path, a failure.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test starts from TestSupport.freshStart; only the title tests start a web server.
 */
@RunWith(RobolectricTestRunner.class)
public class HymnsActivityTest {
    /**
     * Stays null unless servePages ran, which is why tearDown checks it before stopping.
     */
    private HttpServer pages;

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        if (pages != null) pages.stop(0);
    }

    private static File hymnsFile() {
        return new File(BibleRepository.getProfileDir(), "hymns.list");
    }

    private static String hymnsText() throws Exception {
        // Carriage returns are removed so that the expected strings, written with \n, match
        // whichever line ending the file uses.
        return new String(Files.readAllBytes(hymnsFile().toPath()), StandardCharsets.UTF_8).replace("\r", "");
    }

    private static ActivityController<HymnsActivity> openList(String hymns) throws Exception {
        // mkdirs creates the profile folder, which may not exist yet after a fresh start, before
        // the file is written into it.
        hymnsFile().getParentFile().mkdirs();
        Files.write(hymnsFile().toPath(), hymns.getBytes(StandardCharsets.UTF_8));
        // The file is written before setup, so the activity loads these lines when it is created.
        return Robolectric.buildActivity(HymnsActivity.class).setup();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals the label, not
     * just the first one it finds.
     */
    private static void clickText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static AlertDialog addDialog(HymnsActivity activity) {
        // The search starts from the decor view, so the add button is found wherever it sits in
        // the layout.
        clickText(activity.getWindow().getDecorView(), activity.getString(R.string.add_hymn));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(AlertDialog dialog, int urlId, String url, int titleId, String title) {
        ((EditText) dialog.findViewById(urlId)).setText(url);
        ((EditText) dialog.findViewById(titleId)).setText(title);
    }

    private static DialogFragment openItem(HymnsActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // With a null view only the list's item click listener runs. Idling then commits the
        // fragment that the listener shows.
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void sharedAndTypedLinksAreListedAndSaved() throws Exception {
        // The subject contains a comma and the link is embedded in other text, so this intent
        // checks both URL extraction and how a comma in a title is saved.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Morning, Hymn")
                .putExtra(Intent.EXTRA_TEXT, "Listen to this: http://127.0.0.1/morning");
        ActivityController<HymnsActivity> shared = Robolectric.buildActivity(HymnsActivity.class, send).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the http link is taken from EXTRA_TEXT; the text "Listen to this: " in front of it
        // is dropped.
        assertEquals("http://127.0.0.1/morning", ((EditText) dialog.findViewById(R.id.et_url)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hymn link added", ShadowToast.getTextOfLatestToast());
        // A screen opened by a share finishes once the link has been added.
        assertTrue(shared.get().isFinishing());
        shared.pause().stop().destroy();

        ActivityController<HymnsActivity> list = Robolectric.buildActivity(HymnsActivity.class).setup();
        AlertDialog add = addDialog(list.get());
        fill(add, R.id.et_url, "http://127.0.0.1/evening", R.id.et_title, "Evening Hymn");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView listView = list.get().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // The list is ordered by title, so "Evening Hymn" comes before "Morning Hymn" even though
        // it was added second.
        assertEquals("Evening Hymn", ((HymnLink) listView.getAdapter().getItem(0)).getTitle());
        list.pause();
        // The subject "Morning, Hymn" is saved as "Morning Hymn". A comma in a title is dropped,
        // because the comma separates title from URL on each line.
        assertEquals("Evening Hymn,http://127.0.0.1/evening\nMorning Hymn,http://127.0.0.1/morning\n", hymnsText());
    }

    @Test
    public void editAndRemoveChangeTheFile() throws Exception {
        ActivityController<HymnsActivity> c = openList("Amazing,http://127.0.0.1/a\nBlessed,http://127.0.0.1/b\n");
        // Position 1 is "Blessed"; the edit replaces both its title and its URL.
        AlertDialog edit = (AlertDialog) openItem(c.get(), 1).getDialog();
        fill(edit, R.id.editUrl, "http://127.0.0.1/c", R.id.editTitle, "Crown, Him");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        c.pause();
        // "Crown, Him" is saved as "Crown Him", for the same comma reason as the shared link.
        assertEquals("Amazing,http://127.0.0.1/a\nCrown Him,http://127.0.0.1/c\n", hymnsText());

        // The activity is resumed before the next dialog is opened, after the pause that wrote the
        // file.
        c.resume();
        AlertDialog remove = (AlertDialog) openItem(c.get(), 0).getDialog();
        // In the item dialog the negative button removes the entry, so only the Crown line
        // remains.
        remove.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        c.pause();
        assertEquals("Crown Him,http://127.0.0.1/c\n", hymnsText());
    }

    @Test
    public void aLineWithoutCommaOrANullTitleLosesNoHymn() throws Exception {
        // The "Broken" line has no comma. The line after it must still be present once the file
        // has been written again.
        openList("Amazing,http://127.0.0.1/a\nBroken\nCrown,http://127.0.0.1/c\n").pause();
        assertTrue(hymnsText(), hymnsText().contains("Crown,http://127.0.0.1/c\n"));

        List<HymnLink> links = new ArrayList<>(Arrays.asList(new HymnLink("B", "http://127.0.0.1/b"), new HymnLink(null, "http://127.0.0.1/n")));
        // Sorting with a null title must not throw; the entry with the null title sorts before
        // "B".
        Collections.sort(links);
        assertEquals("http://127.0.0.1/n", links.get(0).getUrl());
    }

    @Test
    public void searchFiltersIgnoringCase() throws Exception {
        HymnsActivity activity = openList("Amazing,http://127.0.0.1/a\nBlessed,http://127.0.0.1/b\n").get();
        ListView listView = activity.findViewById(android.R.id.list);
        ((EditText) activity.findViewById(R.id.et_search_hymns)).setText("BLESS");
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Blessed", ((HymnLink) listView.getAdapter().getItem(0)).getTitle());
        ((EditText) activity.findViewById(R.id.et_search_hymns)).setText("");
        assertEquals(2, listView.getAdapter().getCount());
    }

    @Test
    public void goOpensTheLink() throws Exception {
        HymnsActivity activity = openList("Amazing,http://127.0.0.1/a\n").get();
        ListView listView = activity.findViewById(android.R.id.list);
        // A freshly built row's go button starts an ACTION_VIEW intent, which the shadow records
        // instead of launching.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.ib_go).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/a"), view.getData());
    }

    private String servePages() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        // Binding to the loopback address keeps the server local.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        // /start refreshes straight to /final, so a fetch that follows one refresh ends on the
        // title "Final Hymn".
        serve("/start", "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + base + "/final\"><title>Start</title></head></html>");
        serve("/final", "<html><head><title>Final Hymn</title></head></html>");
        // The page's content-type http-equiv also names /final. Only a refresh may be followed, so
        // this page keeps "Own Title".
        serve("/typed", "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=" + base
                + "/final\"><title>Own Title</title></head></html>");
        pages.start();
        return base;
    }

    /**
     * Every registered path answers 200 with its fixed UTF-8 body; the declared length equals the
     * byte count.
     */
    private void serve(String path, String html) {
        pages.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void titleButtonFetchesTheTitleAfterOneRefresh() throws Exception {
        String base = servePages();
        HymnsActivity activity = openList("").get();
        AlertDialog add = addDialog(activity);
        fill(add, R.id.et_url, base + "/start", R.id.et_title, "typed");
        add.findViewById(R.id.ib_refresh_hymn_title).performClick();
        EditText title = add.findViewById(R.id.et_title);
        waitUntil(() -> title.getText().toString().equals("Final Hymn"));
    }

    @Test
    public void titleRules() throws Exception {
        String base = servePages();
        // Only a refresh is followed; another http-equiv keeps the page's own title.
        assertEquals("Own Title", PageTitleFetcher.fetchPageTitle(base + "/typed"));

        // A failed fetch keeps what the user typed.
        AlertDialog add = addDialog(openList("").get());
        // No context is registered for /missing, so the server answers 404 and the fetch fails.
        fill(add, R.id.et_url, base + "/missing", R.id.et_title, "typed");
        add.findViewById(R.id.ib_refresh_hymn_title).performClick();
        // The latest dialog, which is open while the fetch runs, closes when the fetch ends; the
        // title is checked only after that.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("typed", ((EditText) add.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void saveStaysDisabledWithoutUrlOrTitle() throws Exception {
        HymnsActivity activity = openList("Amazing,http://127.0.0.1/a\n").get();
        AlertDialog add = addDialog(activity);
        // A URL without a title keeps the save button disabled, and typing a title enables it.
        fill(add, R.id.et_url, "http://127.0.0.1/x", R.id.et_title, "");
        assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.et_title)).setText("X");
        assertTrue(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        add.dismiss();

        AlertDialog edit = (AlertDialog) openItem(activity, 0).getDialog();
        ((EditText) edit.findViewById(R.id.editUrl)).setText(" ");
        assertFalse(edit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
