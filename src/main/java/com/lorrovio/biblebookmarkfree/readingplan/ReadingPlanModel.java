/*
 * Defines the pages of the plan-creation wizard as a tree whose root branches into a standard plan
 * or a custom plan. Each of the fourteen standard plans leads to a first-chapter page, a page
 * offering 1 to 10 and a weekday page. The custom branch instead offers the current Bible's book
 * names, followed by the same number and weekday pages. Every page and branch is marked required.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.content.Context;

import co.dalbeto.libwizardpager.core.model.AbstractWizardModel;
import co.dalbeto.libwizardpager.core.model.BranchPage;
import co.dalbeto.libwizardpager.core.model.MultipleChoicePage;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.PageList;
import co.dalbeto.libwizardpager.core.model.TextChoicePage;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The model backing the reading plan wizard.
 */
public class ReadingPlanModel extends AbstractWizardModel {
	public ReadingPlanModel(Context context) {
		super(context);
        // Page.setResources is a static call, so every Page shares the resources of the most
        // recent context passed here.
        Page.setResources(context.getResources());
	}

	/**
	 * Used only by the custom branch in onNewRootPageList; several book names can be chosen from
	 * the multiple-choice list.
	 */
	private Page createPlanPicker() {
		ArrayList<String> plans = BibleRepository.getBookCatalog().getBookNames(false);
		// The offered book names come from the current Bible at the time the model is built.
		String[] planItems = plans.toArray(new String[0]);  // 0 parms: create array of correct type
		MultipleChoicePage planPage =
				new MultipleChoicePage(this, R.string.plan_opt_standard);
		planPage.setChoices(planItems);
		planPage.setRequired(true);
		return planPage;
	}
	/**
	 * Each call builds a new page, so every branch gets its own instance instead of sharing one.
	 */
	private Page createOptionPage() {
		Page option =
				new ChoicePage(this, R.string.page_title_first_chapter);
		option.setRequired(true);
		return option;
	}

	/**
	 * Like the other factories this builds a fresh page per branch, and the ten text choices are
	 * the only values offered.
	 */
	private Page createNumberPicker() {
		TextChoicePage numberPage =
				new TextChoicePage(this, R.string.page_title_plan_duration);
		numberPage.setChoices("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
		numberPage.setRequired(true);
		return numberPage;
	}

	/**
	 * The localized names are collected in Sunday-first order, matching the 0 to 6 numbering
	 * ReadingPlan.getDayOfWeek returns, so a choice's position equals that day number.
	 */
	private Page createWeekdayPicker() {
		Locale currentLocale = Locale.getDefault();
		DateFormat sdf = new SimpleDateFormat("EEEE", currentLocale);
		// Parsing uses a fixed US locale for the digit-only pattern, while display uses the device
		// locale set on sdf above.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
		ArrayList<String> daysWeekList = new ArrayList<String>();
		// 2001-10-14 to 2001-10-20 run from Sunday to Saturday; collect their localized weekday names
		try {
			daysWeekList.add(sdf.format(formatter.parse("20011014")));
			daysWeekList.add(sdf.format(formatter.parse("20011015")));
			daysWeekList.add(sdf.format(formatter.parse("20011016")));
			daysWeekList.add(sdf.format(formatter.parse("20011017")));
			daysWeekList.add(sdf.format(formatter.parse("20011018")));
			daysWeekList.add(sdf.format(formatter.parse("20011019")));
			daysWeekList.add(sdf.format(formatter.parse("20011020")));
		} catch (Exception e) {
		}
		String[] daysWeek = daysWeekList.toArray(new String[0]);  // 0 parms: create array of correct type
		MultipleChoicePage weekdayPage =
				new MultipleChoicePage(this, R.string.page_title_week_days);
		weekdayPage.setChoices(daysWeek);
		weekdayPage.setRequired(true);
		weekdayPage.setSelectAll(true);
		return weekdayPage;
	}

	@Override
	protected PageList onNewRootPageList() {
		BranchPage root =
				new BranchPage(this, R.string.page_title_plan_opt);
		BranchPage multiplePlan =
				new BranchPage(this, R.string.page_title_plan_standard);
		multiplePlan.addBranch(R.string.DailyReading_Plan01, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan02, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan03, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan04, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan05, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan06, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan07, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan08, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan09, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan10, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan11, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan12, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan13, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.addBranch(R.string.DailyReading_Plan14, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.setRequired(true);
		root.addBranch(R.string.plan_opt_standard, multiplePlan);
		root.addBranch(R.string.plan_opt_custom, createPlanPicker(), createNumberPicker(), createWeekdayPicker());
		root.setRequired(true);
		return new PageList(root);
	}
}
