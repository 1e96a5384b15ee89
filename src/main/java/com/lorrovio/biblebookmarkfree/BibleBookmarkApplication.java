package com.lorrovio.biblebookmarkfree;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * The application object. It keeps itself in a static field so that classes without a Context
 * reach the assets and resources.
 */
public class BibleBookmarkApplication extends Application {
    private static BibleBookmarkApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The device's language, read before any screen wraps its own: "System default" returns to it.
        BibleRepository.currentLanguage = Locale.getDefault().getLanguage();
    }

    public static BibleBookmarkApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
