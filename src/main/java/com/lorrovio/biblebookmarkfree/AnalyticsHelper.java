package com.lorrovio.biblebookmarkfree;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Every call is logged as a SELECT_CONTENT event.
 */
public class AnalyticsHelper {
    public enum AnalyticsCategory {
        Bible,
        Bookmark,
        Notes,
        Photos,
        ReadingHistory,
        Search,
        Map,
        Download,
        ShareMe,
        FullFeatureAccess,
        FirstStart,
        ReadingPlan,
        Statistics,
        DailyVerseWidget,
        Hymns,
        Error,
        ActivityName
    };

    public enum AnalyticsEvent {
        Bible_Main,
        Bible_LoadTime,
        Bookmark_User,
        Bookmark_Category,
        Bible_Install,
        Bible_Uninstall,
        Share,
        FullFeatureAccess,
        FirstStart,
        ReadingPlan_Add,
        Statistics,
        Statistics_UserKeyword,
        DailyVerseWidget_Header,
        DailyVerseWidget_NoHeader,
        Hymns_Add,
        Error
    };

    /**
     * For ShareMe, FullFeatureAccess, Bible and Error, the content type is the event and the item
     * id is item. For all other categories the type is the category, the id is the event, and item
     * is not sent. loadTimeSeconds is sent as the value. Exceptions are swallowed so analytics can
     * never break the caller.
     */
    public static void logSelectContent(FirebaseAnalytics analytics, AnalyticsCategory category, AnalyticsEvent event, String item, long loadTimeSeconds) {
        try {
            Bundle content = new Bundle();
            content.putLong(FirebaseAnalytics.Param.VALUE, loadTimeSeconds);
            if (category == AnalyticsCategory.ShareMe) {
                content.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event.toString());
                content.putString(FirebaseAnalytics.Param.ITEM_ID, item);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, content);
            } else if (category != AnalyticsCategory.FullFeatureAccess && category != AnalyticsCategory.Bible && category != AnalyticsCategory.Error) {
                content.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category.toString());
                content.putString(FirebaseAnalytics.Param.ITEM_ID, event.toString());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, content);
            } else {
                content.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event.toString());
                content.putString(FirebaseAnalytics.Param.ITEM_ID, item);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, content);
            }
        } catch (Exception ex) {
        }
    }

}
