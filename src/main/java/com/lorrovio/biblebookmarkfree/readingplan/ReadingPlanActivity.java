/*
 * Shows the user's reading plans as one merged schedule in an expandable list, with actions to add
 * plans, delete plans and jump to a date. reloadPlans reads every file in the reading-plan folder
 * into planItems and merges each into mergedPlan. The adapter is built on those same two objects
 * once in onCreate, so later reloads refill them in place and only need notifyDataSetChanged.
 * Adding runs ReadingPlanAddActivity, whose OK result triggers a reload, and deleting runs a
 * checklist dialog. After each change the list scrolls to the earliest unfinished day, or to today
 * if that day is still ahead.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.dialog.RawHtmlDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ReadingPlanActivity extends BaseActivity
{
	/**
	 * Request code for ReadingPlanAddActivity, used both when starting it and when matching its
	 * result in onActivityResult; with no initializer this static int holds 0.
	 */
	private static int addPlanRequest;
	private ExpandableListView planList;
	/**
	 * Shared with the adapter by reference, so reloadPlans must clear and refill it rather than
	 * assign a new object.
	 */
	private com.lorrovio.biblebookmarkfree.readingplan.ReadingPlan mergedPlan = new ReadingPlan();
	private ArrayList<com.lorrovio.biblebookmarkfree.readingplan.ReadingPlan> planItems = new ArrayList<ReadingPlan>();
	private LinearLayout rootLayout;
	private ReadingPlanAdapter adapter;

	/**
	 * Counts whole days from today's midnight to date, so a future date gives a positive number.
	 * For example, two days ahead gives 2 and yesterday gives -1.
	 */
	private int daysFromToday(DateTime date)
	{
		// Truncating to the day keeps the current time of day from shortening the count by one.
		DateTime today = new DateTime(DateUtils.truncate(new Date(), Calendar.DATE));
		return Days.daysBetween(today, date).getDays();
	} //daysFromToday

	/**
	 * Rebuilds planItems and the schedule in mergedPlan from the reading-plan folder. Both are cleared
	 * first, so repeated calls don't duplicate entries. An exception is reported and leaves both
	 * partly filled.
	 */
	private void reloadPlans()
	{
		try
		{
			planItems.clear();
			mergedPlan.clearSchedule();
			ReadingPlan planItem;
			// If the folder can't be listed, listFiles returns null and the loop throws, which the
			// outer catch reports.
			for (File file : BibleRepository.getReadingPlanDir().listFiles())
			{
				String fileName = file.getName();

				// The file name prefix picks the plan class. Names with no known prefix load as a
				// plain ReadingPlan. A file that fails to read is reported and left out.
				try
				{
					if (fileName.startsWith("ABS"))
						planItem = new PackageReadingPlan(BibleRepository.getReadingPlanDir(), fileName);
					else if (fileName.startsWith("ODB"))
						planItem = new UrlReadingPlan(BibleRepository.getReadingPlanDir(), fileName);
					else if (fileName.startsWith("UDP"))
						planItem = new DefaultReadingPlan(BibleRepository.getReadingPlanDir(), fileName);
					else
						planItem = new ReadingPlan(BibleRepository.getReadingPlanDir(), fileName);
				} catch (Exception ex)
				{
					AppUtils.reportException(ex);
					continue;
				}

				planItems.add(planItem);
				mergedPlan.mergeFrom(planItem);
			}
			// On the first call from onCreate the adapter is still null, because it is built after
			// loading.
			if (adapter != null)
				adapter.refreshDates();
		} catch (Exception ex)
		{
			AppUtils.reportException(ex);
		}
	} //reloadPlans

	private void applyTheme()
	{
		planList.setBackgroundColor(BibleRepository.settings.backgroundColor);
		rootLayout.setBackgroundColor(BibleRepository.settings.backgroundColor);
	} //applyTheme

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// If init or loading throws, only the error dialog is shown: no layout is set, so planList
		// and adapter stay null.
		try
		{
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
			reloadPlans();
		} catch (Exception ex)
		{
			dialog = AppUtils.createErrorDialog(this, ex);
			dialog.show();
			return;
		}
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readingplanroot);
		planList = (ExpandableListView)findViewById(R.id.readinglist);
		rootLayout = (LinearLayout)findViewById(R.id.rootlayout);
		applyTheme();

		adapter = new ReadingPlanAdapter(this, planList, mergedPlan, planItems);
		planList.setAdapter(adapter);
		// Passes null because the call comes from code rather than from a button.
		OnGotoEarliestInCompleteDate(null);

		// With no plans loaded, the add wizard opens at once.
		if (planItems.size() == 0)
			startActivityForResult(new Intent(this, ReadingPlanAddActivity.class), addPlanRequest);
	} //create

	public void OnAddPlan(View view)
	{
		startActivityForResult(new Intent(this, ReadingPlanAddActivity.class), addPlanRequest);
	} //OnAddPlan

	public void OnGotoEarliestInCompleteDate(View view)
	{
		Date date = mergedPlan.firstUnfinishedDate();
		// Example: a first unfinished day 3 days ahead gives 3 > 0, so the list shows today.
		// Yesterday gives -1, so the list shows the group from indexOfStartDate.
		if (daysFromToday(new DateTime(date)) > 0)
		{
			// first unfinished day is still ahead of today - scroll to today
			OnGotoToday(view);
		} else
		{
			final int index = adapter.indexOfStartDate();
			// Posting defers the selection until the list has processed earlier queued work, such
			// as the rebuild after notifyDataSetChanged.
			planList.post(new Runnable()
			{
				@Override
				public void run()
				{
					planList.setSelectedGroup(index);
				}
			});
		}
	} //OnGotoEarliestInCompleteDate

	public void OnGotoToday(View view)
	{
		final int index = adapter.indexOfToday();
		planList.post(new Runnable()
		{
			@Override
			public void run()
			{
				planList.setSelectedGroup(index);
			} //run
		});
	} //OnGotoToday

	public void OnHelp(View v)
	{
		dialog = new RawHtmlDialog(this).createDialog(R.raw.help_readingplan);
		dialog.show();
	} //OnHelp

	public void OnViewList(View view)
	{
		// Row positions match planItems indexes, and the Delete handler relies on that when
		// reading checked positions.
		String[] readingPlanItems = new String[planItems.size()];
		boolean[] readingPlanChecked = new boolean[planItems.size()];

		for (int index = 0; index < planItems.size(); index++)
		{
			readingPlanItems[index] = planItems.get(index).getPlanId();
			readingPlanChecked[index] = false;
		}

		ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.DialogTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle(R.string.reading_plan_list);

		builder.setMultiChoiceItems(readingPlanItems, readingPlanChecked, new DialogInterface.OnMultiChoiceClickListener()
		{
			// Nothing to do here, because the Delete handler reads the checked rows from the
			// dialog's ListView.
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
			} //onClick
		});

		builder.setPositiveButton(R.string.lblDelete, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				AlertDialog alertDialog = (AlertDialog)dialog;
				ListView list = alertDialog.getListView();
				SparseBooleanArray checkedItemPositions = list.getCheckedItemPositions();
				boolean modified = false;
				// Reloading only once after the loop keeps planItems indexes matching dialog rows
				// while files are deleted; |= keeps modified true if any delete succeeded.
				for (int index = 0; index < planItems.size(); index++)
				{
					if (checkedItemPositions.get(index))
					{
						modified |= planItems.get(index).deleteFile(BibleRepository.getReadingPlanDir());
					} //if checked
				}
				if (modified)
				{
					reloadPlans();
					adapter.notifyDataSetChanged();
					OnGotoEarliestInCompleteDate(null);
				} //if something was deleted
			} //onClick
		}); //set listener

		builder.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			} //onClick    
		}).create().show();
	} //OnViewList

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK leaves the list as it is.
		if (requestCode == addPlanRequest)
			if (resultCode == Activity.RESULT_OK)
			{
				reloadPlans();
				adapter.notifyDataSetChanged();
				OnGotoEarliestInCompleteDate(null);
			}
	} //onActivityResult
}
