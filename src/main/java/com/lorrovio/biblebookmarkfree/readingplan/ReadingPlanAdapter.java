/*
 * Shows one reading plan as an expandable list in which each group is a schedule date and each
 * child a reference scheduled that day, taken from the primary plan. Dates are copied from the
 * plan's schedule keys at construction and by refreshDates, and getGroup, getChildrenCount and
 * getChild all index through that copy. For each child, findPlan picks which of the plans list
 * holds the same reference, and that plan receives star changes, saves and its action icon. Group
 * titles open a dialog that stars or unstars every reading up to that date across the plans.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ReadingPlanAdapter 
	extends BaseExpandableListAdapter
	implements AbsListView.OnScrollListener  {

	/**
	 * Group order is the schedule map's iteration order, and positions here are the group
	 * positions the list uses.
	 */
	private ArrayList<Date> dates = 
			new ArrayList<Date>();
	// todo : refresh this when date changes while app is running
	private DateTime today; 
	private Activity activity;
	private ExpandableListView listView;
	private ReadingPlan plan;
	private ArrayList<ReadingPlan> plans;

	public ReadingPlanAdapter(Activity param_activity, ExpandableListView _listView, ReadingPlan _plan, ArrayList<ReadingPlan> _plans) {
		activity = param_activity;
		listView = _listView;
		listView.setOnScrollListener(this);
		plan = _plan;
		plans = _plans;
		for (Date d : plan.getSchedule().keySet()) {
			dates.add(d);
		}
		today = new DateTime(DateUtils.truncate(new Date(), Calendar.DATE));
		createLocalizedDateFormat();
		dateFormat = createDateFormat();
	}

	// Number of days from today to the given date
	private int daysUntil(DateTime dateEnd) {
		// Whole days from midnight today to the date, negative for past dates; a date 36 hours
		// ahead counts as 1, so a date with a time part rounds toward zero.
		Days interval = Days.daysBetween(today, dateEnd);
		int days = interval.getDays();
		return days;
	}

	/**
	 * Used for every group title; built once in the constructor.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Shortens the locale's full date pattern: the full weekday "EEEE" becomes the abbreviated "E"
	 * and "MMMM" becomes "MMM", while the locale's field order and separators stay as they are.
	 */
	private SimpleDateFormat createDateFormat() {
		Locale locale = Locale.getDefault();
		SimpleDateFormat dateFormatDefault = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL, locale);
		
		String pattern = dateFormatDefault.toPattern();

		pattern = pattern.replace("EEEE", "E");
		pattern = pattern.replace("MMMM", "MMM");
		
		return new SimpleDateFormat(pattern, locale);
	}
	private SimpleDateFormat createLocalizedDateFormat() {
		
		try {
		Pattern localePattern = Pattern.compile(
				"Sweden|Spain|Russia|Ukraine|States|France|German|Japan|China", Pattern.CASE_INSENSITIVE);
		Locale locale = Locale.getDefault();
		String country = locale.getDisplayCountry();
		Matcher localeMatcher = localePattern.matcher(country);
		if (!localeMatcher.find()) {
			locale = Locale.US;
		}
		SimpleDateFormat dateFormatFull = 
				(SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, locale);
		String pattern = dateFormatFull.toPattern();
		
		String regex = null;
		if (pattern.contains("de")) {
			regex = "[^Mm]*[Yy]+[^Mm]*";
		} else {
			regex = "[^DdMm]*[Yy]+[^DdMm]*";
		}
		pattern = pattern.replaceAll(regex, "");
		
		pattern = pattern.replace("MMMM", "MMM");
		pattern += " (EEE)";
		
		return new SimpleDateFormat(pattern, locale);
		
		} catch (Exception e) {
			return new SimpleDateFormat("MMM d (EEE)", Locale.US);
		}
		
	}
	/**
	 * The negative button has no listener and only closes the dialog. The other two buttons apply
	 * to the shown plan without saving it, then to each plan in plans with saving, and then redraw
	 * the list.
	 */
	private void showMarkDialog(final Date date) {		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setIcon(R.drawable.ic_error);
		b.setTitle(R.string.reading_plan_dialog_message);
		b.setCancelable(true);
		b.setMessage(R.string.cancel);
		b.setNegativeButton(R.string.mark_unfinished, null);
		b.setNeutralButton(R.string.mark_finished, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the star on every reading dated up to this date.
				markReadUntil(plan, date, false,false);
				// apply to the other plans as well
				for (ReadingPlan rp : plans) {
					markReadUntil(rp, date, false,true);
				}
				notifyDataSetChanged();
			}				
		});
		b.setPositiveButton(R.string.mark_finished_up_to, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets the star on every reading dated up to this date.
				markReadUntil(plan, date, true,false);
				// apply to the other plans as well
				for (ReadingPlan rp : plans) {
					markReadUntil(rp, date, true,true);					
				}
				notifyDataSetChanged();
			}				
		});
		b.show();
	}
	/**
	 * Sets the star on every reference dated on or before date. The break assumes the schedule
	 * iterates dates in ascending order. Saves only when savePlan is true.
	 */
	private void markReadUntil(ReadingPlan targetPlan, Date date, boolean value,boolean savePlan){
		Map<Date, TreeSet<BibleReference>> schedule = targetPlan.getSchedule();
		for (Map.Entry<Date, TreeSet<BibleReference>> dateMapping : schedule.entrySet()) {
			Date refDate = dateMapping.getKey();
			TreeSet<BibleReference> references = dateMapping.getValue();
			// before and equals compare exact instants, so a schedule date later in the same day
			// than date counts as after it and stops the loop.
			if (refDate.before(date) || refDate.equals(date)) {
				// check or uncheck them
				for (BibleReference ref : references) {
					if (value) {
						ref.star();
					} else {
						ref.unstar();
					}
				}
			} else {
				break;
			}
		}

		if (savePlan){targetPlan.save(BibleRepository.getReadingPlanDir());}
	}
	
	
	
	 /**
	  * Walks the set's iteration order, which is sorted order for a TreeSet, so position 1 of {a,
	  * b, c} returns b after one step. Returns null when position is at or beyond the size, which
	  * includes every position of an empty set.
	  */
	 public BibleReference nthElement(Set<BibleReference> set, int position) {
		  BibleReference result = null;
		  if (position < set.size()) {
		    Iterator<BibleReference> it = set.iterator();
		    int counter = 0;
		    while(it.hasNext()){
		      result = it.next();
		      if (counter == position) {
		        break;
		      }
		      counter++;
		    }
		  }
		  return result;
		}

	 
	/**
	 * Searches from the last plan to the first, so when several plans hold an equal reference on
	 * that date the later one in the list wins. The date must equal a schedule key exactly, and
	 * contains matches whatever the star state. Returns null when no plan holds the reference.
	 */
	public ReadingPlan findPlan(Date date, BibleReference refToFind) {
		ReadingPlan result = null;
		for (int i = plans.size()-1; i >= 0; i--) {
			ReadingPlan plan = plans.get(i);
			TreeSet<BibleReference> refs = plan.getSchedule().get(date);
			if (refs != null) {
				if (refs.contains(refToFind)) {
					result = plan;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Group index of the plan's first unfinished date, matched by calendar day so the time of day
	 * is ignored; 0 when no group matches.
	 */
	public int indexOfStartDate() {
		int index = 0;
		Date startDate = plan.firstUnfinishedDate();
		for (int i = 0; i < dates.size(); i++) {
			if (DateUtils.isSameDay(dates.get(i), startDate)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Group index whose date falls on the current calendar day; 0 when today is not scheduled,
	 * which is the same result as when today is the first group.
	 */
	public int indexOfToday() {
		int index = 0;
		Date startDate = new Date();
		for (int i = 0; i < dates.size(); i++) {
			if (DateUtils.isSameDay(dates.get(i), startDate)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * The adapter registers itself as the scroll listener in the constructor, and both callbacks
	 * do nothing.
	 */
	@Override  
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {}  
  
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {}  
    
	/**
	 * Type 1 marks a group's last child, which gets the layout with a checkbox, and type 0 marks
	 * every other child; a group of three children gives types 0, 0, 1. Each value must stay below
	 * getChildTypeCount.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int result = 0;
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			// the last child of a group
			result = 1; 
		} 
		return result;
	}

	/**
	 * Caches a child row's views in the row's tag so that recycled rows skip findViewById.
	 */
	private static class ChildViewHolder {
	    TextView title;
	    ImageView image;
	    CheckBox checkBox;
	};

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
	                         View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		final BibleReference reference = getChild(groupPosition, childPosition);
		final Date date = getGroup(groupPosition);
		// The reference comes from the primary plan, but star changes, saving and the action icon
		// use whichever plan findPlan returns, and that may be null.
		final ReadingPlan plan = findPlan(date, reference);

		// check the holder
		if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
			int view_type = getChildType(groupPosition, childPosition);
			switch (view_type) {
			case 0:
				convertView = inflater.inflate(R.layout.reading_plan_list_item_child, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.reading_plan_list_item_child_with_checkbox, null);
				break;
			}
			holder = new ChildViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.reading_plan_list_item_child_image);
			holder.title = (TextView)convertView.findViewById(R.id.reading_plan_list_item_child_title);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.reading_plan_list_item_child_checkbox);
			convertView.setTag(holder);
			
			LinearLayout child_content = 
					(LinearLayout) convertView.findViewById(R.id.reading_plan_list_item_child_content);
			// Colours are applied only when a row is inflated, so a recycled row keeps the colours
			// it was created with.
			child_content.setBackgroundColor(BibleRepository.settings.backgroundColor);

			RelativeLayout child_layout = 
					(RelativeLayout) convertView.findViewById(R.id.reading_plan_list_item_child_layout);
			child_layout.setBackgroundColor(BibleRepository.settings.headingColor);

			holder.title.setTextColor(BibleRepository.settings.textColor);
			
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The three-character book code is mapped to the current Bible's display name, so ABC
		// 3:1-5 shows as that name followed by "3:1-5".
		String bookName = BibleRepository.getCurrentBible().getBookNames()
				.getBook(reference.getBook()).getName();
		holder.title.setText(bookName + " " + reference.formatVerseRange());
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<VerseRef> list =new ArrayList<VerseRef>();
				VerseRef verseRef = new VerseRef(reference.getBook(),reference.getChapter(),reference.getStartVerse());
				list.add(verseRef);
				
				// Opens the main screen at the reference's book and chapter. The verse number is
				// added, and the start and end verses pushed onto the shared selectedVerses, only
				// for verse references, because a chapter-only reference has start verse -1.
				Intent i = new Intent(activity, MainActivity.class);
				i.putExtra("DisplayContext", MainActivity.DisplayContext.BookChapter.toString());
				i.putExtra("BookKey", reference.getBook());
				i.putExtra("ChapterNumber", reference.getChapter());
				int i_verseNumber_ToNavigate = reference.getStartVerse();
				if (i_verseNumber_ToNavigate > 0){
					i.putExtra("VerseNumber",i_verseNumber_ToNavigate); 
					BibleRepository.selectedVerses.add(new VerseRef(reference.getBook(),reference.getChapter(),i_verseNumber_ToNavigate));
					BibleRepository.selectedVerses.add(new VerseRef(reference.getBook(),reference.getChapter(),reference.getEndVerse()));
				}
				activity.startActivity(i);
			}
		});
		// The listener is removed before the box is set from the reference's star; otherwise a
		// recycled row's previous listener would fire and toggle a different reading.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(reference.isStarred());
		holder.checkBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Fetched again from the primary plan on each change and toggled from its stored
				// star rather than from isChecked.
				BibleReference refInFile = 
						getChild(groupPosition, childPosition);

				BibleReference refInPlanToStore = null;
				// With no plan holding the reference, only the shown star changes and nothing is saved.
				Set<BibleReference> planRefs = plan == null ? new TreeSet<BibleReference>() : plan.getSchedule().get(date);
				// Finds the equal reference in the found plan's set for this date, which may be a
				// different object from refInFile, so both are toggled and kept in step.
				for (BibleReference r : planRefs) {
					if (r.equals(refInFile)) {
						refInPlanToStore = r;
					}
				}


				boolean old = refInFile.isStarred();
				if (old == true) {
					refInFile.unstar();
					if (refInPlanToStore != null) {
						refInPlanToStore.unstar();
					}
				} else {
					refInFile.star();
					if (refInPlanToStore != null) {
						refInPlanToStore.star();
					}
				}
				// Normally !old already equals isChecked, and setChecked with the box's current
				// value does not call the listener again.
				buttonView.setChecked(!old);
				if (plan != null)
					plan.save(BibleRepository.getReadingPlanDir());
				notifyDataSetChanged();
			}
		});
		
		// The icon shows only for a plan with an action; otherwise it is hidden and its listener
		// cleared, so a recycled row does not keep another reading's action.
		if (plan != null && plan.getActionType() != ReadingPlan.ActionType.NIL) {
			int imageResId = plan.getLabelResId();
			holder.image.setBackgroundResource(imageResId);
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action runs for the group's date, with the current Bible's short name as
					// the language code.
					Date d = dates.get(groupPosition);
					final String lc = BibleRepository.getCurrentBible().getShortName();
					plan.launchAction(activity, lc, d);
				}
			});
		} else {
			holder.image.setVisibility(View.GONE);
			holder.image.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the references in the primary plan's set for the date; every group date comes
		// from that schedule's keys.
		Date date = this.getGroup(groupPosition);
		TreeSet<BibleReference> schedule = this.plan.getSchedule().get(date);
		return schedule.size();
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Type 0, a day with no readings, uses the pass layout and type 1 the normal layout;
		// getGroupTypeCount returns 2 to cover both.
		int childCount = getChildrenCount(groupPosition);
		int result = 0;	
		if (childCount == 0) {
			result = 0; // no readings
		} else {
			result = 1; // contents
		}
		return result; 
	}

	private static class GroupViewHolder {
	    TextView title;
	}

    @Override  
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {  
		GroupViewHolder holder;
		final Date date = this.getGroup(groupPosition);
		// today is fixed at construction, so this compares against the day the adapter was
		// created.
		boolean isToday = daysUntil(new DateTime(date)) == 0;

		// check the holder
		if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);

			int viewType = getGroupType(groupPosition);
			switch (viewType) {
			case 0:
				convertView = inflater.inflate(R.layout.reading_plan_list_item_group_pass, null);
				break;
			case 1: // content
				convertView = inflater.inflate(R.layout.reading_plan_list_item_group_normal, null);
				break;
			}
			
			holder = new GroupViewHolder();
			
			holder.title = (TextView)convertView.findViewById(R.id.reading_plan_list_item_group_title);
			convertView.setTag(holder);
			
			LinearLayout v = 
					(LinearLayout) convertView.findViewById(R.id.reading_plan_list_item_group_content);
			v.setBackgroundColor(BibleRepository.settings.backgroundColor);
			
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		
		// The title is the shortened date plus either the localized today label or the signed day
		// offset; a date three days ago shows "(-3)".
		if (isToday) {			
			String append = " (" + activity.getResources().getString(R.string.today) + ")";
			holder.title.setText(dateFormat.format(date) + append);
			holder.title.setTextColor(BibleRepository.settings.highlightColor);
			holder.title.setBackgroundColor(BibleRepository.settings.backgroundColor);
		} else {
			String style = " (" + String.valueOf(daysUntil(new DateTime(date))) + ")";
			holder.title.setText(dateFormat.format(date) + style);
			holder.title.setTextColor(BibleRepository.settings.textColor);
			holder.title.setBackgroundColor(BibleRepository.settings.backgroundColor);
		}
		
		holder.title.setOnClickListener(null); // remove past listeners if any 
		holder.title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMarkDialog(date);
			}
		});

		// Expanding on every draw keeps all groups open, so children are always visible.
		listView.expandGroup(groupPosition);	
		
		return convertView;  
    }  

    /**
     * Rebuilds the group list from the current schedule keys. It does not notify the list, so
     * callers need notifyDataSetChanged for the change to show.
     */
    public void refreshDates() {
    	dates.clear();
		for (Date d : plan.getSchedule().keySet()) {
			dates.add(d);
		}
    }
    
	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public BibleReference getChild(int groupPosition, int childPosition) {
		Date date = this.getGroup(groupPosition);
		TreeSet<BibleReference> schedule = this.plan.getSchedule().get(date);
		BibleReference nth = this.nthElement(schedule, childPosition);
		return nth;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Date getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
