package com.lorrovio.biblebookmarkfree.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapImagesTest {

    private static byte[] mapsZip() throws Exception {
        File png = File.createTempFile("map", ".png");
        PhotoTest.writePng(png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("MAT.2.1.1.Bethlehem.png"));
            zip.write(Files.readAllBytes(png.toPath()));
        }
        return bytes.toByteArray();
    }

    @Test
    public void mapCommandFillsProfileMapsAndThePagerShowsThemWithLabels() throws Exception {
        TestSupport.grantStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        byte[] zip = mapsZip();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            EditText box = search.findViewById(R.id.txtSearch);
            box.setText("MAP:http://127.0.0.1:" + server.getAddress().getPort() + "/maps.zip");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } finally {
            server.stop(0);
        }
        assertEquals("Maps donwloaded. Enjoy my friend ...", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(BibleRepository.getProfileDir(), "Maps/MAT.2.1.1.Bethlehem.png").exists());

        Intent intent = new Intent().putExtra("UseMapsPack", true).putExtra("BookKey", "MAT");
        PhotoPagerViewActivity pager = Robolectric.buildActivity(PhotoPagerViewActivity.class,
                intent.setClassName("com.lorrovio.biblebookmarkfree", PhotoPagerViewActivity.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.adapter.getCount());
        Set<String> captions = new HashSet<>();
        for (int i = 0; i < pager.pager.getChildCount(); i++) {
            captions.add(((TextView) pager.pager.getChildAt(i).findViewById(R.id.captionView)).getText().toString());
        }
        Set<String> expected = new HashSet<>();
        expected.add("[Matthew] Bethlehem");
        expected.add("The Holy Land");
        assertEquals(expected, captions);
    }
}
