/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), an online crash
 * report service that can't be had here. A plain stand-in: recordException writes the exception
 * to the Android log and sends nothing. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }
}
