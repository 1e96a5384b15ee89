package com.lorrovio.biblebookmarkfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorrovio.biblebookmarkfree.dialog.RawHtmlDialog;

/**
 * The "what's new" prompt: the change log from res/raw/whats_new.html, shown on request or once
 * after the app was updated.
 */
public class FontUtils {
    private final Activity activity;
    private final SharedPreferences prefs;
    private int versionCode;

    public FontUtils(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE);
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            AppUtils.reportException(e);
        }
    }

    /**
     * True when the version last seen is older than this one. A first install only records the
     * version, as there is nothing new to it.
     */
    public boolean shouldShowPrompt() {
        int lastVersion = prefs.getInt("WhatsNewVersion", -1);
        if (lastVersion == -1) {
            prefs.edit().putInt("WhatsNewVersion", versionCode).apply();
        }
        return lastVersion != -1 && lastVersion < versionCode;
    }

    public Dialog createPromptDialog() {
        return new RawHtmlDialog(activity).createDialog(R.raw.whats_new);
    }

    /**
     * The same change log, after which the prompt stays away until the next update.
     */
    public Dialog createReminderDialog() {
        prefs.edit().putInt("WhatsNewVersion", versionCode).apply();
        return createPromptDialog();
    }
}
