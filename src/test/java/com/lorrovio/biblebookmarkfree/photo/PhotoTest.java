/*
 * Tests the verse photo screens on two images stored for John 4:7. setUp writes a plain image at
 * the path BibleRepository gives for the verse and a second image whose name adds an extra part,
 * with a text file of the same base name beside it. The grid test checks that both are shown and
 * that a tap opens the pager at the tapped position. The pager test opens the second image, shows
 * its text, shares it through a content URI and deletes it after confirmation, leaving the plain
 * image and one page.
 */
package com.lorrovio.biblebookmarkfree.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final VerseRef verse = new VerseRef("JHN", 4, 7);
    private File plain;
    private File withText;

    /**
     * Writes an 8x8 ARGB bitmap as a PNG at quality 100; MapImagesTest uses it too.
     */
    static void writePng(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // init runs before getImageFile, whose path the other files are placed beside.
        BibleRepository.init(RuntimeEnvironment.getApplication());
        plain = BibleRepository.getImageFile(verse);
        // Same verse key plus an extra name part, in the same folder, so findChapterFiles lists it
        // with the plain file.
        withText = new File(plain.getParentFile(), verse.toKey() + ".20200101_080000.jpg");
        writePng(plain);
        writePng(withText);
        // The .txt shares the base name of withText, and the pager's text button shows its
        // contents.
        try (FileWriter w = new FileWriter(new File(plain.getParentFile(), verse.toKey() + ".20200101_080000.txt"))) {
            w.write("Jesus asks for water");
        }
    }

    private Intent verseIntent(Class<?> screen) {
        // Names the screen by package and class name and passes the verse as its key string under
        // "VerseKey".
        return new Intent().setClassName("com.lorrovio.biblebookmarkfree", screen.getName())
                .putExtra("VerseKey", verse.toVerseKey());
    }

    @Test
    public void gridShowsBothPhotosAndATapOpensThePagerThere() {
        PhotoGridViewActivity grid = Robolectric.buildActivity(PhotoGridViewActivity.class, verseIntent(PhotoGridViewActivity.class)).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView);
        assertEquals(2, gridView.getAdapter().getCount());

        // Builds grid cell 1 and clicks it; the pager intent that is started must carry
        // StartPosition 1.
        gridView.getAdapter().getView(1, null, gridView).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(1, opened.intent.getIntExtra("StartPosition", -1));

        PhotoPagerViewActivity pager = Robolectric.buildActivity(PhotoPagerViewActivity.class, opened.intent).setup().get();
        assertEquals(1, pager.pager.getCurrentItem());
        // The pager's path at index 1 must match grid item 1, so both screens order the photos the
        // same way.
        assertEquals(gridView.getAdapter().getItem(1), pager.photoPaths.get(1));
    }

    /** The page on screen, found by the photo path the adapter gave it. */
    private static View currentPage(PhotoPagerViewActivity activity) {
        // Idles first so the pager has laid out its pages before their positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            if (page.getLeft() == pager.getScrollX()) return page;
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void pagerShowsTextSharesAndDeletes() {
        ArrayList<String> paths = BibleRepository.findChapterFiles(verse);
        // The index of the image with text in the chapter list becomes the pager's start position.
        int textPosition = paths.indexOf(withText.getAbsolutePath());
        Intent intent = verseIntent(PhotoPagerViewActivity.class).putExtra("StartPosition", textPosition);
        PhotoPagerViewActivity activity = Robolectric.buildActivity(PhotoPagerViewActivity.class, intent).setup().get();

        View page = currentPage(activity);
        page.findViewById(R.id.BtnText).performClick();
        // The shown text is the file's contents followed by AppUtils.lineSeparator.
        assertEquals("Jesus asks for water" + AppUtils.lineSeparator, ((TextView) page.findViewById(R.id.textView)).getText().toString());

        page.findViewById(R.id.BtnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image is shared through a content URI of the app's file authority, whose path ends
        // with the file name.
        assertEquals("com.lorrovio.biblebookmarkfree.files", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(withText.getName()));

        page.findViewById(R.id.BtnDelete).performClick();
        // Delete asks first: the file stays until the dialog's positive button is pressed.
        assertTrue(withText.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted before the file and adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(withText.exists());
        assertTrue(plain.exists());
        // Only the plain image remains, so the adapter drops to one page.
        assertEquals(1, activity.adapter.getCount());
    }
}
