package com.lorrovio.biblebookmarkfree.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrovio.biblebookmarkfree.AnalyticsHelper;
import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.share2.FacebookShare;

import java.io.File;
import java.util.TreeSet;

/**
 * The share and store intents of the share screen, the exit and rate prompts and the photo pager.
 * source tells which screen asked; shareApp sends it with its analytics event.
 */
public class ShareUtils {
    private static String getStoreUrl(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static void shareApp(Activity activity, int source) {
        AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(activity), AnalyticsHelper.AnalyticsCategory.ShareMe,
                AnalyticsHelper.AnalyticsEvent.Share, String.valueOf(source), 0);
        String body = activity.getString(R.string.share_with_this_app) + AppUtils.lineSeparator + getStoreUrl(activity);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_to_friends)));
    }

    public static void rateApp(Activity activity) {
        openPlayStore(activity, 0);
    }

    /**
     * Opens the app's store page in the store app, or in the browser when no store app is there.
     */
    public static void openPlayStore(Activity activity, int source) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(activity))));
        }
    }

    /**
     * Shares the app link through the Facebook app, or through Facebook's web sharer without it.
     */
    public static void openFacebook(Activity activity) {
        FacebookShare facebook = new FacebookShare();
        if (facebook.isInstalled(activity)) {
            facebook.share(activity, activity.getString(R.string.share_with_this_app) + AppUtils.lineSeparator + getStoreUrl(activity));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getStoreUrl(activity)))));
        }
    }

    /**
     * Sends every verse note, in Bible order, as one text: the reference, then the note.
     */
    public static void shareNote(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (VerseRef verse : new TreeSet<>(BibleRepository.profileVerses)) {
            text.append(verse.getDisplayReference()).append(AppUtils.lineSeparator)
                    .append(AppUtils.readFileText(BibleRepository.getNoteFile(verse)).trim()).append(AppUtils.lineSeparator).append(AppUtils.lineSeparator);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_note)));
    }

    /**
     * An image send of the file at path, readable by the receiver through the FileProvider.
     */
    public static Intent createShareIntent(String path) {
        Uri uri = FileProvider.getUriForFile(BibleBookmarkApplication.getAppContext(),
                "com.lorrovio.biblebookmarkfree.files", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
