package com.lorrovio.biblebookmarkfree.share2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Base for sending plain text to one specific app, picked by its package name.
 */
public abstract class SocialShare {

    /**
     * The same package name drives both the installed check and the explicit intent target.
     */
    public abstract String getTargetPackage();

    /**
     * Check if the target app is installed and enabled
     */

    public boolean isInstalled(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(getTargetPackage(), 0);
            // An app that is installed but disabled counts as not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Send a text message to the target app, if it is installed
     */

    public void share(Context context, String content) {
        if (!isInstalled(context)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Setting the package skips the system chooser and delivers only to the target app.
        shareIntent.setPackage(getTargetPackage());
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            // do nothing
        }
    }
}
