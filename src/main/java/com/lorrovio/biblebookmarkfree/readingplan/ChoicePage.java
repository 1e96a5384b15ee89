package com.lorrovio.biblebookmarkfree.readingplan;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wizard page offering a fixed list of string choices; the display string and position are kept in
 * b_3.
 */
public class ChoicePage extends co.dalbeto.libwizardpager.a.a.f_2 {

	protected ArrayList<String> values=new ArrayList<String>();

	protected ChoicePage(co.dalbeto.libwizardpager.a.a.d parent, int i) {
		super(parent, i);
	}

	@Override
	public Fragment d() {
		return ReadingPlanFragment.newInstance(g(), this);
	}

	@Override
	public void h(ArrayList<co.dalbeto.libwizardpager.a.a.h_2> dest) {
		dest.add(new co.dalbeto.libwizardpager.a.a.h_2(i(), b_3.getString("PAGE_SELECTED_DISPLAY_STRING"),g()));
	}

	@Override
	public boolean j() {
		return b_3.containsKey("PAGE_SELECTED_POSITION");
	}
	
	
    public void clearValues() { 
        values.clear();
    }

	public String valueAt(int index) {
		return values.get(index).toString();
	}
	
    /**
     * Replaces the choices instead of appending, and returns this so calls can be chained.
     */
    public ChoicePage setValues(String... value) {
        clearValues();
        List<String> objectList = Arrays.asList(value);
        values.addAll(objectList);
        return this;
    }

}
