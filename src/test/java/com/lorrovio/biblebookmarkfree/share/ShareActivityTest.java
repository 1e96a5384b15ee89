/*
 * Robolectric tests of ShareActivity's list: each test taps a row by position and inspects the
 * intent that the activity started next. Before each test, setUp calls TestSupport.freshStart and
 * builds a new, fully set-up activity. The chosen helper unwraps rows that go through a chooser.
 * Some tests register packages or intent filters with the shadow package manager, and this decides
 * whether a row targets an installed app or falls back.
 */
package com.lorrovio.biblebookmarkfree.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lorrovio.biblebookmarkfree";
    private ShareActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // setup() takes the activity through create, start and resume, so its list and adapter
        // exist before any tap.
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    /** Taps the row at this position and returns what it started. */
    private Intent tap(int position) {
        ListView list = activity.getListView();
        // A fresh row view is built with getView rather than read from the list's children, so the
        // tap works even if no rows have been laid out; the id passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Pops the oldest started intent from the shadow's queue, or gives null if nothing was
        // started; each tap is read once, so intents don't carry over to the next tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        // A row that started its intent directly fails here instead of being unwrapped to null.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTheNotesAndTheAppAsText() throws Exception {
        // The note is written before BibleRepository.init runs, and row 0 is expected to share
        // exactly this note.
        Files.write(BibleRepository.getNoteFile(new VerseRef("JHN", 3, 16)).toPath(), "God so loved".getBytes(StandardCharsets.UTF_8));
        BibleRepository.profileVerses = null;
        BibleRepository.init(activity);

        Intent notes = chosen(tap(0));
        assertEquals(Intent.ACTION_SEND, notes.getAction());
        // VerseRef("JHN", 3, 16) is expected to render as "John 3:16", followed by a line
        // separator and the note text.
        assertEquals("John 3:16" + System.lineSeparator() + "God so loved", notes.getStringExtra(Intent.EXTRA_TEXT));

        // Nothing is registered in the package manager here, yet row 3 starts directly with its
        // package set; compare the fallback test.
        Intent whatsapp = tap(3);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        Intent anyApp = chosen(tap(5));
        assertEquals("text/plain", anyApp.getType());
        assertTrue(anyApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(System.lineSeparator() + STORE));

        assertTrue(tap(6).getDataString().startsWith("http://www.twitter.com/intent/tweet?text=I read the Bible"));
    }

    @Test
    public void opensTheStoreFacebookAndTheVideo() {
        assertEquals("market://details?id=com.lorrovio.biblebookmarkfree", tap(1).getDataString());
        // Uri.encode escapes the ':', '/', '?' and '=' of the store link so it fits as a single
        // query parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + android.net.Uri.encode(STORE), tap(2).getDataString());
        assertEquals("vnd.youtube:s2hoQnFpn1w", tap(4).getDataString());

        // Installing the package after the tap above changes what row 2 does: it now sends
        // ACTION_SEND to that app instead of opening the web URL.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        Intent post = tap(2);
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.facebook.katana", post.getPackage());
    }

    @Test
    public void fallsBackWithoutWhatsAppOrTheYouTubeApp() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // only a chooser and an http viewer are registered, so the app-specific intents of rows 3
        // and 4 fail and their fallbacks run.
        installed(packages, "chooser", new IntentFilter(Intent.ACTION_CHOOSER));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        installed(packages, "browser", web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent whatsapp = chosen(tap(3));
        assertNull(whatsapp.getPackage());
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("http://www.youtube.com/watch?v=s2hoQnFpn1w", tap(4).getDataString());
    }

    private static void installed(ShadowPackageManager packages, String name, IntentFilter filter) {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        // Implicit intents started with startActivity only match filters that carry
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The shadow package manager needs the activity registered before a filter can be attached
        // to it.
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void mailsASuggestionAndShowsWhatsNew() {
        Intent mail = chosen(tap(7));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI, the scheme-specific part is the recipient address.
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Bible Bookmark Suggestion: com.lorrovio.biblebookmarkfree (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Row 8 starts no activity and shows a dialog instead.
        assertNull(tap(8));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
