/*
 * Wizard page that lists the days of a reading plan as single choices. onCreate reads a plan id
 * from the wizard callbacks, loads that plan from its file with every weekday active, and turns
 * each schedule date into one multi-line choice of book names and verse ranges; onCreateView shows
 * them and re-checks the position saved in the page data. A click saves the position and its text
 * into the page and reports both to the callbacks. onAttach must supply the callbacks before
 * onCreate runs, and onDetach clears them.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.wizard.ui.PageFragmentCallbacks;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;

public class ReadingPlanFragment extends ListFragment {

	private PageFragmentCallbacks callbacks;

	private List<String> mChoices;

	private int planIndex;

	private Page mPage;
	
	/**
	 * Numbers 0 to 6 mark all seven days as active. Returns null when the id has no file name, or
	 * reports the exception and returns null when opening or parsing throws.
	 */
	private ReadingPlan loadPlan(int planNameId){
		
		Set<Integer> activeDays = 
				new HashSet<Integer>(
						Arrays.asList(0,1,2,3,4,5,6));
		
		try {
			
			String fileName = ReadingPlan.getPlanFileName(planNameId);
			ReadingPlan result = null;
			if (fileName != null) {
				InputStream input = BibleRepository.openReadingPlan(fileName);
				Date startDate = new Date();
				int plansCount = 1;
				result = new ReadingPlan(input,0,startDate,plansCount,activeDays,null);
			} else {
				result = null;
			}
			return result;
			
		} catch (Exception ex){
			AppUtils.reportException(ex);
			return null;
		}
	}
	
	/**
	 * Only the plan index goes into the arguments bundle; the page is kept only in a field.
	 */
	public static ReadingPlanFragment newInstance(int planIndex,
			Page page) {
		Bundle args = new Bundle();
		args.putInt("key", planIndex);

		ReadingPlanFragment fragment = new ReadingPlanFragment();
		fragment.setArguments(args);
		fragment.setPage(page);
		return fragment;
	}

	/**
	 * Stores the chosen position and its display string in mPage.getData(), then passes the plan index
	 * and position to callbacks as strings.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ChoicePage page = (ChoicePage) mPage;
		mPage.getData().putInt("PAGE_SELECTED_POSITION", position);
		mPage.getData().putString("PAGE_SELECTED_DISPLAY_STRING", page.valueAt(position));

		callbacks.setStepData(String.valueOf(planIndex), String.valueOf(position));
		
		mPage.notifyDataChanged();
	}

	public void setPage(Page page) {
		mPage = page;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here, before onCreate, means callbacks is always set when onCreate reads the
        // step data.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) activity;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The plan shown is chosen by the callbacks value stored under page_title_plan_standard's id,
		// not by planIndex. parseInt throws if that value is missing or not numeric.
		Bundle args = getArguments();
		planIndex = args.getInt("key");
		ChoicePage page = (ChoicePage) mPage;
		String planNameId = (String) callbacks.getStepData(
				String.valueOf(R.string.page_title_plan_standard));
		ReadingPlan plan = loadPlan(Integer.parseInt(planNameId));
		mChoices = new ArrayList<String>();
		// A plan that failed to load offers no choices.
		if (plan == null) {
			page.setValues();
			return;
		}
		// Each schedule date becomes one choice whose text joins every reference's book name and
		// verse range, each followed by lineSeparator.
		for (Map.Entry<Date,TreeSet<BibleReference>> entry : plan.getSchedule().entrySet()){
			String planItemText = "";
			for (BibleReference ref : entry.getValue()){
				String line = 
						BibleRepository.getCurrentBible().getBookNames().getBook(ref.getBook()).getName() + " " + ref.formatVerseRange();
				planItemText = planItemText + line + AppUtils.lineSeparator;
			}
			// Removes the last character, left by the separator after the final line; a date with
			// no references still adds an empty choice.
			if (planItemText.length() > 0){
				planItemText = planItemText.substring(0, planItemText.length()-1);
			}
			mChoices.add(planItemText);
		}
		
		page.setValues(mChoices.toArray(new String[0]));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_page, container,
				false);
		((TextView) rootView.findViewById(android.R.id.title)).setText(mPage
				.getTitle());

		final ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);
		// mChoices was filled in onCreate, which runs before onCreateView.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, mChoices));

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Pre-select currently selected item.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Posting runs this after the view has been set up and the adapter attached; the
				// default -1, used when nothing was chosen yet, checks no row.
				int selected = mPage.getData().getInt("PAGE_SELECTED_POSITION", -1);
				for (int i = 0; i < mChoices.size(); i++) {
					if (i == selected) {
						listView.setItemChecked(i, true);
						break;
					}
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment does not hold the activity after it detaches.
		callbacks = null;
	}

	
}
