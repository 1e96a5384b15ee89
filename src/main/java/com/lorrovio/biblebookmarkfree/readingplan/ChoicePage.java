/*
 * Holds one wizard step whose answer is picked from an ordered list of strings kept in values. The
 * step's fragment is given this page, the review summary reads the chosen display string from
 * mData, and the step counts as done once a selected position is stored there.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import androidx.fragment.app.Fragment;

import co.dalbeto.libwizardpager.core.model.ModelCallbacks;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.ReviewItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wizard page offering a fixed list of string choices; the display string and position are kept in
 * mData.
 */
public class ChoicePage extends Page {

	protected ArrayList<String> values=new ArrayList<String>();

	protected ChoicePage(ModelCallbacks parent, int titleResId) {
		super(parent, titleResId);
	}

	@Override
	public Fragment createFragment() {
		return ReadingPlanFragment.newInstance(getKey(), this);
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		dest.add(new ReviewItem(getTitle(), mData.getString("PAGE_SELECTED_DISPLAY_STRING"),getKey()));
	}

	/**
	 * Only the position key decides completion; a display string stored without it doesn't
	 * complete the step.
	 */
	@Override
	public boolean isCompleted() {
		return mData.containsKey("PAGE_SELECTED_POSITION");
	}
	
	
    public void clearValues() { 
        values.clear();
    }

	public String valueAt(int index) {
		return values.get(index);
	}
	
    /**
     * Replaces the whole list rather than appending, and returns this so the call can be chained
     * after construction.
     */
    public ChoicePage setValues(String... value) {
        clearValues();
        List<String> objectList = Arrays.asList(value);
        values.addAll(objectList);
        return this;
    }

}
