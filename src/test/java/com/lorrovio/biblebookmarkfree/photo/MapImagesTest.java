/*
 * Tests the "MAP:" search command from end to end against a local HTTP server. mapsZip builds an
 * archive holding one PNG named by verse, a text file in a folder and that folder's entry after
 * it. The server holds its reply on a latch until the test has checked that the search screen
 * shows a progress dialog and no toast; the test then polls the main looper until a toast appears.
 * Afterwards the image must be in the profile's Maps folder, the reading screen's map chooser must
 * list three entries, and the photo pager opened from the last entry must show both images with
 * their captions.
 */
package com.lorrovio.biblebookmarkfree.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapImagesTest {

    private static byte[] mapsZip() throws Exception {
        // An 8x8 PNG written by PhotoTest.writePng serves as the map image.
        File png = File.createTempFile("map", ".png");
        PhotoTest.writePng(png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Extracted under this same name into Maps; the pager later captions it "[Matthew]
            // Bethlehem".
            zip.putNextEntry(new ZipEntry("MAT.2.1.1.Bethlehem.png"));
            zip.write(Files.readAllBytes(png.toPath()));
            // A folder entry after a file that already made the folder.
            zip.putNextEntry(new ZipEntry("extra/readme.txt"));
            zip.putNextEntry(new ZipEntry("extra/"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void mapCommandFillsProfileMapsAndThePagerShowsThemWithLabels() throws Exception {
        TestSupport.freshStart();
        // Gives external storage block counts in the StatFs shadow, so any free-space query during
        // the download gets non-zero figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        byte[] zip = mapsZip();
        CountDownLatch sent = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the URL typed below reads it back from
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps.zip", exchange -> {
            try {
                // Holds the reply until the test releases the latch, so the download's in-progress
                // state can be checked; after 5 seconds it replies anyway.
                sent.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Sends a 200 status with the exact body length, then the archive bytes.
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            EditText box = search.findViewById(R.id.txtSearch);
            box.setText("MAP:http://127.0.0.1:" + server.getAddress().getPort() + "/maps.zip");
            // Simulates the search key on the keyboard, which submits the command.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The screen stays responsive while the download runs, with its progress dialog up.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            // Releases the server's reply only after the progress checks.
            sent.countDown();
            // Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper so work
            // posted from the download thread runs, and stops at the first toast.
            for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so the server closes even when an assertion or the wait fails.
            server.stop(0);
        }
        assertEquals("Maps donwloaded. Enjoy my friend ...", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(BibleRepository.getProfileDir(), "Maps/MAT.2.1.1.Bethlehem.png").exists());

        // The map chooser of the reading screen lists the map, the downloaded image and the bundled one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_bible_map).performClick();
        // Lets posted work run so the chooser dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Three entries: the map, the downloaded image and the bundled "The Holy Land" at index 2.
        assertEquals(3, chooser.getAdapter().getCount());
        assertEquals("The Holy Land", chooser.getAdapter().getItem(2));
        chooser.performItemClick(null, 2, 2);

        PhotoPagerViewActivity pager = Robolectric.buildActivity(PhotoPagerViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager holds both images and opens at index 1, the bundled map that was picked.
        assertEquals(2, pager.adapter.getCount());
        assertEquals(1, pager.pager.getCurrentItem());
        Set<String> captions = new HashSet<>();
        // Captions are collected into a set, so the order of the pager's child views does not
        // matter.
        for (int i = 0; i < pager.pager.getChildCount(); i++) {
            captions.add(((TextView) pager.pager.getChildAt(i).findViewById(R.id.captionView)).getText().toString());
        }
        Set<String> expected = new HashSet<>();
        expected.add("[Matthew] Bethlehem");
        expected.add("The Holy Land");
        assertEquals(expected, captions);
    }
}
