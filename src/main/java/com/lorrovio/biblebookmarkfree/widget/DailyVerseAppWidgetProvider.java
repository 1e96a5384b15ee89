/*
 * Builds the daily-verse widget's content and pushes the same views to every given widget id. The
 * system's onUpdate and the static updateAllWidgets, which looks up every placed id itself, both
 * end in updateWidgets. It reads the day's verse range, sets its formatted text, and attaches a
 * tap intent that opens MainActivity at the range's first verse.
 */
package com.lorrovio.biblebookmarkfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;

import java.util.ArrayList;
import java.util.Date;

/**
 * Home screen widget with the day's verse in the current Bible. A tap opens that verse in
 * MainActivity.
 */
public class DailyVerseAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	/** Redraws every placed widget, e.g. after the shown Bibles changed. */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, DailyVerseAppWidgetProvider.class));
		updateWidgets(context, manager, ids);
	}

	private static void updateWidgets(Context context, AppWidgetManager manager, int[] ids) {
		try {
			// The repository is set up before getDailyVerse reads from it; any failure in the
			// whole block is reported and leaves the widgets as they were.
			BibleRepository.init(context);
			VerseRange range = BibleRepository.getDailyVerse(context, new Date());
			// formatWithText takes a list, so the single range is wrapped in one.
			ArrayList<VerseRange> ranges = new ArrayList<VerseRange>();
			ranges.add(range);

			Intent intent = new Intent(context, MainActivity.class);
			// Starting an activity from a non-activity context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("DisplayContext", MainActivity.DisplayContext.BookChapter.toString());
			intent.putExtra("BookKey", range.start.getBook());
			intent.putExtra("ChapterNumber", range.start.getChapter());
			intent.putExtra("VerseNumber", range.start.getVerse());
			intent.putExtra("DailyWidget", true);
			// Pending intents match without comparing extras, so FLAG_UPDATE_CURRENT is what puts
			// the new day's verse into an intent with request code 0 that already exists.
			PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_verse);
			views.setTextViewText(R.id.widget_daily_verse_text, VerseRange.formatWithText(ranges).trim());
			views.setOnClickPendingIntent(R.id.widget_daily_verse_text, pending);
			manager.updateAppWidget(ids, views);
		} catch (Exception e) {
			AppUtils.reportException(e);
		}
	}
}
