package com.lorrovio.biblebookmarkfree;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/** Mounts the storage and grants its permission as a user would, and gives the app a first start. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A first start of the app on the test's new, empty storage, granted. The app's static state
     * outlives a test when several run in one JVM, so what it cached from the storage is dropped.
     */
    public static void freshStart() {
        grantStorage();
        BibleRepository.appDir = null;
        BibleRepository.downloadedBibles = null;
        BibleRepository.profileVerses = null;
        BibleRepository.inlineVerses = null;
        BibleRepository.imageVerses = null;
        BibleRepository.allVerses = null;
        BibleRepository.searchPatterns = null;
        BibleRepository.selectedVerses.clear();
        BibleRepository.settings = null;
        BibleRepository.localeCode = null;
        forgetLoadedTags();
    }

    /** Makes the next getTagGroups() read Bookmark.xml again, as a new start of the app does. */
    public static void forgetLoadedTags() {
        try {
            Field tagGroups = BibleRepository.class.getDeclaredField("tagGroups");
            tagGroups.setAccessible(true);
            tagGroups.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The verse list of the page MainActivity shows. */
    public static ExpandableListView shownList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        View page = ((ChapterPagerAdapter) pager.getAdapter()).getPageView(pager.getCurrentItem());
        return page.findViewById(R.id.listViewVerses);
    }
}
