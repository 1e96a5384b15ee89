/*
 * Checks the daily-verse home-screen widget from end to end. The test creates a widget through
 * Robolectric's AppWidgetManager shadow, asks the provider to update every widget, and compares
 * the shown text with the verse that the bundled DailyVerse.txt asset lists for today's month and
 * day. It then follows the tap on the text to the MainActivity intent it starts. Building the
 * reading screen from that intent must leave the verse selected.
 */
package com.lorrovio.biblebookmarkfree.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.widget.DailyVerseAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseWidgetTest {
    /**
     * The application context is used for the asset, the widget manager and the record of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** Today's line of the daily-verse list, e.g. "JHN:3:16" or "JN1:4:7-8". */
    private String todaysVerse() throws Exception {
        // "MMdd" in an English locale gives four digits, such as "0305" for March 5. A line
        // starting with "0305" yields the part between its first and second '|'.
        String today = new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open("DailyVerse/DailyVerse.txt"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(today)) {
                    return line.split("\\|")[1];
                }
            }
        }
        // Fails the test when the asset has no line for today instead of returning null.
        throw new AssertionError("no verse for " + today);
    }

    @Test
    public void showsTodaysVerseAndATapOpensIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // getViewFor below returns the view the provider last pushed for this id, so
        // updateAllWidgets has to run before it.
        int id = widgets.createWidget(DailyVerseAppWidgetProvider.class, R.layout.widget_daily_verse);
        DailyVerseAppWidgetProvider.updateAllWidgets(app);
        View widget = widgets.getViewFor(id);

        // Splitting the key on ':' gives book, chapter and verse.
        String[] key = todaysVerse().split(":");
        // For a range only the first verse is kept: "JN1:4:7-8" gives VerseRef("JN1", 4, 7).
        VerseRef first = new VerseRef(key[0], Integer.parseInt(key[1]), Integer.parseInt(key[2].split("-")[0]));
        String text = ((TextView) widget.findViewById(R.id.widget_daily_verse_text)).getText().toString();
        // The text is compared by prefix because the widget also shows the Bible name in
        // parentheses, which the next line checks.
        assertTrue(text, text.startsWith(BibleRepository.getCurrentBible().getVerse(first).getText()));
        assertTrue(text, text.endsWith("(Sample Bible)"));

        widget.findViewById(R.id.widget_daily_verse_text).performClick();
        // The widget's tap starts the activity from the application, so it is recorded on the
        // application shadow and not on any activity's shadow.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("BookChapter", tap.getStringExtra("DisplayContext"));
        assertEquals(first.getBook(), tap.getStringExtra("BookKey"));
        assertEquals(first.getChapter(), tap.getIntExtra("ChapterNumber", 0));
        assertEquals(first.getVerse(), tap.getIntExtra("VerseNumber", 0));
        assertTrue(tap.getBooleanExtra("DailyWidget", false));

        // Only building MainActivity from the tap intent lets it act on these extras; afterwards
        // the first verse must be in selectedVerses.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertTrue(BibleRepository.selectedVerses.contains(first));
    }
}
