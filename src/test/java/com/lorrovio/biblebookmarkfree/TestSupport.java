package com.lorrovio.biblebookmarkfree;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Grants the storage permission as a user would, before a test starts the app. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
