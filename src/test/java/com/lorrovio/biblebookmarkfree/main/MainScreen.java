/*
 * Helpers shared by the reading-screen tests. They start MainActivity and then drain the main
 * looper so posted work has run, and they read the shown book and chapter. installSecondBible puts
 * a second Bible into the Bibles folder, as a download would.
 */
package com.lorrovio.biblebookmarkfree.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** What the reading-screen tests share: a first start on empty, granted storage. */
final class MainScreen {
    private MainScreen() {
    }

    /** A second Bible beside the bundled one, as after a download. */
    static void installSecondBible() throws Exception {
        // Each of the .txt and .idx files is copied twice, once as en_KJV and once as en_TWO,
        // giving two Bibles with identical text.
        for (String ext : new String[] {"txt", "idx"}) {
            File bundled = new File("src/main/assets/Bibles/en_KJV." + ext);
            FileUtils.copyFile(bundled, new File(BibleRepository.getBiblesDir(), "en_KJV." + ext));
            FileUtils.copyFile(bundled, new File(BibleRepository.getBiblesDir(), "en_TWO." + ext));
        }
    }

    static ActivityController<MainActivity> start(Intent intent) {
        // Idling after setup lets the work posted during start finish before the test looks at the
        // screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String title(MainActivity main) {
        // The book, colon and chapter views are joined into one string; for example "Matthew", ":"
        // and "1" give "Matthew:1".
        return text(main, R.id.tv_bible_book) + text(main, R.id.tv_colon) + text(main, R.id.tv_bible_chapter);
    }
}
