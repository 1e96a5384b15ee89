/*
 * Builds a reading plan from the answers of earlier wizard steps and lists it, after the sorted
 * step summaries, for the user to confirm. Each time the wizard model reports a change,
 * onPageDataChanged gathers review items and calls dispatchPlanAction to rebuild currentPlan from
 * the stored step data. It then appends the start date, total length and one row per scheduled
 * day. The plan, or null when building fails, is handed to the host ReadingPlanAddActivity, and
 * planItems is the list PlanAdapter shows. onAttach registers with the model and builds once;
 * onDetach unregisters.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import co.dalbeto.libwizardpager.core.model.AbstractWizardModel;
import co.dalbeto.libwizardpager.core.model.ModelCallbacks;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.ReviewItem;
import co.dalbeto.libwizardpager.wizard.ui.PageFragmentCallbacks;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;
import com.lorrovio.biblebookmarkfree.bookmark2.BookEntry;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormat;

/**
 * Wizard page listing the reading plan built from the choices of the previous steps.
 */
public class ReadingPlanAddFragment extends ListFragment implements
		ModelCallbacks {

	/**
	 * The host activity; it is also cast to PageFragmentCallbacks to read step data and to
	 * ReadingPlanAddActivity to hand over the plan, so the host must be all three.
	 */
	private ReadingPlanCallbacks callbacks;
	/**
	 * Rows shown by PlanAdapter, replaced by a fresh list on each data change.
	 */
	private List<ReviewItem> planItems;
	private PlanAdapter planAdapter;
	private AbstractWizardModel wizardModel;
	/**
	 * Set by the three start methods, which set it to null when building throws; an unmatched
	 * option leaves the previous value in place.
	 */
	private ReadingPlan currentPlan = null;

	/**
	 * The plan-option step stores the chosen option's string resource ID as text, so the parsed
	 * value is compared with R.string constants; any other ID builds nothing.
	 */
	private void dispatchPlanAction() {
		int item = Integer
				.parseInt((String) ((PageFragmentCallbacks) callbacks)
						.getStepData(String
								.valueOf(R.string.page_title_plan_opt)));
		switch (item) {
		case R.string.plan_opt_standard:
			startStandardPlan();
			break;
		case R.string.plan_opt_custom:
			startCustomPlan();
			break;
		case R.string.plan_opt_daily:
			startDailyBread();
			break;
		}
	}

	/**
	 * Step data is keyed by the string form of each step's title resource ID. The stored plan
	 * index picks the plan file, and weekDays is a comma-separated list of day numbers, so "1,3,5"
	 * becomes {1, 3, 5}.
	 */
	private void startStandardPlan() {
		PageFragmentCallbacks stepcallback = ((PageFragmentCallbacks) callbacks);
		int planChosen = Integer.parseInt((String) stepcallback
				.getStepData(String.valueOf(R.string.page_title_plan_standard)));
		int chapterChosen = Integer.parseInt((String) stepcallback
				.getStepData(String.valueOf(R.string.page_title_first_chapter)));
		// The stored value is offset by one, so a stored 0 gives a duration of 1 and a stored 5
		// gives 6.
		int planDuration = 1 + Integer
				.parseInt((String) stepcallback
						.getStepData(String
								.valueOf(R.string.page_title_plan_duration)));
		String weekDays = (String) stepcallback.getStepData(String
				.valueOf(R.string.page_title_week_days));
		// convert selcted week days to digits
		String fname = ReadingPlan.getPlanFileName(planChosen);

		// A null file name means no plan file matches planChosen, and currentPlan keeps its
		// previous value.
		if (fname != null) {
			Set<Integer> activeDays = new HashSet<Integer>();
			for (String day : weekDays.split(",")) {
				activeDays.add(Integer.parseInt(day));
			}

			InputStream is = BibleRepository.openReadingPlan(fname);
			try {
				// No book filter is passed, so the plan is built from the whole file starting at
				// the chosen chapter; any failure is reported and leaves no plan.
				this.currentPlan = new ReadingPlan(is, chapterChosen,
						new Date(), planDuration, activeDays, null);
				this.currentPlan.setPlanId(formatPlanTitle(planChosen));
				this.currentPlan.setTitle("BibleBook");
			} catch (Exception e) {
				this.currentPlan = null;
				AppUtils.reportException(e);
			}
		}
	}

	/**
	 * Uses the full-Bible plan file limited to the chosen books. The book selection is read under
	 * the standard option's resource ID and holds BookCode ordinals, so "0,2" becomes the names of
	 * the first and third codes.
	 */
	private void startCustomPlan() {
		PageFragmentCallbacks stepcallback = ((PageFragmentCallbacks) callbacks);
		String selectedBooks = (String) stepcallback.getStepData(String
				.valueOf(R.string.plan_opt_standard));
		int planDuration = 1 + Integer
				.parseInt((String) stepcallback
						.getStepData(String
								.valueOf(R.string.page_title_plan_duration)));

		String weekDays = (String) stepcallback.getStepData(String
				.valueOf(R.string.page_title_week_days));

		String filename = ReadingPlan.getPlanFileName(R.string.FullBible);

		BookCode[] allbooks = BookCode.values();
		ArrayList<String> selectedBooksStrList = new ArrayList<String>();
		for (String bkcode : selectedBooks.split(",")) {
			int code = Integer.parseInt(bkcode);
			selectedBooksStrList.add(allbooks[code].toString());
		}

		if (filename != null) {
			Set<Integer> activeDays = new HashSet<Integer>();
			for (String day : weekDays.split(",")) {
				activeDays.add(Integer.parseInt(day));
			}

			InputStream is = BibleRepository.openReadingPlan(filename);
			try {
				this.currentPlan = new ReadingPlan(is, 0 /*
														 * no begining book
														 * first
														 */, new Date(),
						planDuration, activeDays, selectedBooksStrList);
				this.currentPlan.setPlanId(formatPlanTitle(R.string.plan_opt_custom));
				this.currentPlan.setTitle("BibleBook_Custom");
			} catch (Exception e) {
				this.currentPlan = null;
				AppUtils.reportException(e);
			}
		}
	}

	/**
	 * Builds the plan from the chapter list stored by the leave-message step rather than from a
	 * plan file; with no list stored nothing is built and currentPlan keeps its value.
	 */
	private void startDailyBread() {
		PageFragmentCallbacks stepcallback = ((PageFragmentCallbacks) callbacks);
		int planChosen = Integer.parseInt((String) stepcallback
				.getStepData(String.valueOf(R.string.plan_opt_daily)));

		@SuppressWarnings("unchecked")
		ArrayList<String> chapterAdded = (ArrayList<String>) stepcallback
				.getStepData(String.valueOf(R.string.page_title_leave_msg));
		if (chapterAdded != null) {
			try {
				String planID = formatPlanTitle(planChosen);
				this.currentPlan = new ReadingPlan(chapterAdded, planID);
				this.currentPlan.setTitle("DailyBread - " + this.currentPlan.getFileName());
			} catch (Exception e) {
				this.currentPlan = null;
				// Unlike the other two builders, this one shows the failure message in a dialog as
				// well as reporting it.
				AlertDialog.Builder ebuild = new AlertDialog.Builder(getActivity());
				ebuild.setIcon(R.drawable.logo);
				ebuild.setTitle(R.string.txt_error_encountered);
				ebuild.setMessage(e.getMessage());
				ebuild.setPositiveButton(R.string.btn_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
				ebuild.show();
				AppUtils.reportException(e);
			}
		}
	}

	/**
	 * Hands the tapped row's page key to the host; the plan rows added in onPageDataChanged all
	 * carry 0.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int step = this.planItems.get(position).getPageKey();
		this.callbacks.onPlanChosen(step);
	}

	@Override
	public void onPageDataChanged(Page changedPage) {
		// Recomputed from scratch on every change, so rows from an earlier plan never linger.
		ArrayList<ReviewItem> currentSteps = new ArrayList<ReviewItem>();
		for (Page p : this.wizardModel.getCurrentPageSequence()) {
			p.getReviewItems(currentSteps);
		}

		// Orders the page summaries by getWeight() ascending; comparing instead of subtracting cannot
		// overflow.
		Collections.sort(currentSteps,
				new Comparator<ReviewItem>() {
					@Override
					public int compare(ReviewItem object1, ReviewItem object2) {
						return object1.getWeight() > object2.getWeight() ? 1 : object1.getWeight() < object2
								.getWeight() ? -1 : 0;
					}
				});

		// Rebuilds currentPlan from the current step answers before its rows are appended below
		// the sorted summaries.
		this.dispatchPlanAction();
		
		// Assigned before the plan rows are added, so they reach the adapter through this same
		// list; on the null path only the summaries show.
		this.planItems = currentSteps;

		// With no plan only the page summaries remain, and the activity holds no plan to confirm.
		if (this.currentPlan == null) {
			((ReadingPlanAddActivity)this.callbacks).setSelectedPlan(null);
			if (this.planAdapter != null)
				this.planAdapter.notifyDataSetInvalidated();
			return;
		}

		try {
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.FULL,
					Locale.getDefault());
			// The first key the schedule yields is shown as the start date; an empty schedule
			// makes next() throw, which ends in the error dialog below.
			String planStart = sdf.format(this.currentPlan.getSchedule().keySet().iterator().next());
			currentSteps.add(new ReviewItem(
					Page
							.getStringResource(R.string.page_title_start_date),
					planStart, 0));

			// From the start of today through the plan's last day, so both days count.
			Period queryInterval = new Period(new DateTime(DateUtils.truncate(new Date(), Calendar.DATE)),
					new DateTime(this.currentPlan.getLastDate()).plusDays(1),
					PeriodType.days());
			String periodStr = PeriodFormat
					.wordBased(Locale.getDefault()).print(queryInterval);
			currentSteps.add(new ReviewItem(
					Page
							.getStringResource(R.string.page_title_duration),
					periodStr, 0));

			// Each scheduled day becomes a row titled with its date, listing one reference per
			// line.
			for (Map.Entry<Date, TreeSet<BibleReference>> dailyPassage : this.currentPlan
					.getSchedule().entrySet()) {
				String ref = "";
				for (BibleReference vref : dailyPassage.getValue()) {
					BookEntry b = BibleRepository.getCurrentBible().getBookNames()
							.getBook(vref.getBook());
					// A book key missing from the current Bible's names aborts the listing and
					// falls into the error dialog.
					if (b == null)
						throw new Exception("Unknown book key " + vref.getBook());
					ref += (b.getName() + " "
							+ vref.formatVerseRange() + AppUtils.lineSeparator);
				}
				// Drops the final character so the text doesn't end with the separator appended
				// after the last reference.
				if (ref.length() > 0)
					ref = ref.substring(0, ref.length() - 1);
				// A day with no references is shown with the free-day label in parentheses.
				if (ref.equals("")) {
					ref = "(" + Page
							.getStringResource(R.string.page_title_free) + ")";
				}

				currentSteps.add(new ReviewItem(sdf.format(dailyPassage
						.getKey()), ref, 0));
			}
			
			((ReadingPlanAddActivity)this.callbacks).setSelectedPlan(this.currentPlan);
			
		} catch (Exception e) {
			// planItems already points at currentSteps, so the summaries and any day rows added
			// before the failure stay listed.
			this.currentPlan = null;
			AlertDialog.Builder ebuild = new AlertDialog.Builder(getActivity());
			ebuild.setIcon(R.drawable.logo);
			ebuild.setTitle(R.string.txt_error_encountered);
			ebuild.setMessage(e.getMessage());
			ebuild.setPositiveButton(R.string.btn_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					});
			ebuild.show();
			((ReadingPlanAddActivity)this.callbacks).setSelectedPlan(null);
		}

		if (this.planAdapter != null) {
			this.planAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Builds a plan ID from the option's label and the current time down to the millisecond, so
	 * plans of one option built in different milliseconds get different IDs.
	 */
	public String formatPlanTitle(int planOption) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String returnedStr=String.format("%s %s", Page.getStringResource(planOption),sdf.format(new Date()));
		return returnedStr;
	}
	
	@Override
	public void onPageTreeChanged() {
		// A change in the page tree is handled like a data change; onPageDataChanged never reads
		// the page argument.
		this.onPageDataChanged(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof ReadingPlanCallbacks)) {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks");
		}

		this.callbacks = (ReadingPlanCallbacks) activity;
		this.wizardModel = callbacks.getWizardModel();
		// Registers before the first build so later changes in the model reach this fragment.
		this.wizardModel.registerListener(this);
		// Builds planItems right away so the adapter already has rows when the view is created.
		this.onPageTreeChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate, so the first onPageDataChanged() call finds planAdapter null and skips
		// notification.
		this.planAdapter = new PlanAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_page, container, false);
		TextView listHeader = (TextView) rootView
				.findViewById(android.R.id.title);
		listHeader.setText(R.string.page_title_plan_confirmation);
		listHeader.setTextColor(getResources().getColor(R.color.colorPrimary));

		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		// The adapter reads planItems directly, so later rebuilds only need
		// notifyDataSetInvalidated.
		setListAdapter(this.planAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.callbacks = null;
		// Stops model callbacks, which would otherwise call into a fragment whose callbacks field
		// is now null.
		this.wizardModel.unregisterListener(this);
	}

	/**
	 * Shows the review items and the daily schedule of the plan.
	 */
	private class PlanAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return planItems.size();
		}

		@Override
		public Object getItem(int position) {
			return planItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return planItems.get(position).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			// A new row is inflated on every call; the view passed in for reuse is ignored.
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View planView = inflater.inflate(R.layout.list_plan_item,
					container, false);

			ReviewItem item = planItems.get(position);
			String planEvent = item.getDisplayValue();
			// An empty value, such as an unanswered step, shows a placeholder instead.
			if (TextUtils.isEmpty(planEvent))
				planEvent = "(None)";

			TextView text1 = (TextView) planView.findViewById(android.R.id.text1);
			text1.setText(item.getTitle());
			TextView text2 = (TextView) planView.findViewById(android.R.id.text2);
			text2.setText(planEvent);

			return planView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

	}

	/**
	 * Implemented by the host activity: it supplies the wizard model and receives the page key of
	 * a tapped row.
	 */
	public interface ReadingPlanCallbacks {
		void onPlanChosen(int index);
		AbstractWizardModel getWizardModel();
	}

}
