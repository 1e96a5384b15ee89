/*
 * Runs its single test through JUnitCore from a plain main method, so the app can be started
 * outside a test report. The test grants storage, builds and sets up MainActivity, and lets the
 * main looper run the work that setup posted. It then lays the window out at the configured screen
 * size, draws it into a bitmap and writes a PNG. It ends by printing the version, book and chapter
 * labels and the first verses of the shown page.
 */
package com.lorrovio.biblebookmarkfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric as the launcher does, with the storage
 * permission granted, saves a screenshot and prints what the screen shows. Run by
 * `mvn -q test-compile exec:java`; `-Dscreenshot=file.png` picks the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without idling, tasks posted during setup would not have run and the screen could still
        // be unfilled.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand at the full display size, so it has the
        // bitmap's bounds before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshots/main.png")).getAbsoluteFile();
        // The default path's target/screenshots folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + activity.getClass().getSimpleName());
        System.out.println("Version: " + text(activity, R.id.tv_version_name));
        System.out.println("Book: " + text(activity, R.id.tv_bible_book) + ", chapter: " + text(activity, R.id.tv_bible_chapter));
        View page = activity.vpAdapter.getPageView(activity.ivViewPager.getCurrentItem());
        ExpandableListView list = page.findViewById(R.id.listViewVerses);
        int shown = 0;
        for (Bookmark verse : ((VerseExpandableListAdapter) list.getExpandableListAdapter()).getItems()) {
            // At most five items print: the check runs before each item, and the sixth pass sees
            // shown equal to 5.
            if (shown++ == 5) {
                break;
            }
            // Only Bible text gets its verse number in front; other items print their text alone.
            System.out.println((verse.isBibleText() ? verse.getVerse().getVerse() + " " : "") + verse.getText());
        }
        System.out.println("Screenshot: " + file);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
