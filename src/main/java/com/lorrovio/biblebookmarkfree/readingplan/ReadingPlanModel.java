package com.lorrovio.biblebookmarkfree.readingplan;

import android.content.Context;

import com.lorrovio.biblebookmarkfree.AppData;
import com.lorrovio.biblebookmarkfree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The model backing the reading plan wizard.
 */
public class ReadingPlanModel extends co.dalbeto.libwizardpager.a.a.a {
	public ReadingPlanModel(Context context) {
		super(context);
        // Called once with the app resources before any pages are built.
        co.dalbeto.libwizardpager.a.a.f_2.c(context.getResources());
	}

	private co.dalbeto.libwizardpager.a.a.f_2 createPlanPicker() {
		ArrayList<String> plans = AppData.getInstance().getPlanManager().getPlanNames(false);
		// The offered names come from the plan manager at the time the model is built.
		String[] planItems = plans.toArray(new String[0]);  // 0 parms: create array of correct type
		co.dalbeto.libwizardpager.a.a.e_2 planPage =
				new co.dalbeto.libwizardpager.a.a.e_2(this, R.string.DailyReadingModel_SelectPlan);
		planPage.s(planItems);
		planPage.n(true);
		return planPage;
	}
	private co.dalbeto.libwizardpager.a.a.f_2 createOptionPage() {
		co.dalbeto.libwizardpager.a.a.f_2 option =
				new ChoicePage(this, R.string.DailyReadingModel_Option);
		option.n(true);
		return option;
	}

	private co.dalbeto.libwizardpager.a.a.f_2 createNumberPicker() {
		co.dalbeto.libwizardpager.a.a.i_2 numberPage =
				new co.dalbeto.libwizardpager.a.a.i_2(this, R.string.DailyReadingModel_SelectNumber);
		// Values are strings. Whatever reads the choice must turn them back into a count from 1 to
		// 10.
		numberPage.s("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
		numberPage.n(true);
		return numberPage;
	}

	private co.dalbeto.libwizardpager.a.a.f_2 createWeekdayPicker() {
		Locale currentLocale = Locale.getDefault();
		// Weekday names follow the device locale. Parsing uses Locale.US so the fixed digit
		// strings always parse.
		DateFormat sdf = new SimpleDateFormat("EEEE", currentLocale);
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
		co.dalbeto.libwizardpager.a.a.e_2 weekdayPage =
				new co.dalbeto.libwizardpager.a.a.e_2(this, R.string.DailyReadingModel_SelectWeekDays);
		weekdayPage.s(daysWeek);
		weekdayPage.n(true);
		weekdayPage.t(true);
		return weekdayPage;
	}

	@Override
	protected co.dalbeto.libwizardpager.a.a.g_2 b() {
		co.dalbeto.libwizardpager.a.a.b root =
				new co.dalbeto.libwizardpager.a.a.b(this, R.string.DailyReadingModel_StartWhat);
		co.dalbeto.libwizardpager.a.a.b multiplePlan =
				new co.dalbeto.libwizardpager.a.a.b(this, R.string.DailyReadingModel_MultiplePlan);
		// Each branch gets newly built pages; no page instance is shared between branches. These
		// ids are the ones getPlanFileName maps to files, so a new id here also needs a case
		// there, or it maps to null.
		multiplePlan.s(R.string.DailyReading_Plan01, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan02, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan03, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan04, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan05, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan06, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan07, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan08, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan09, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan10, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan11, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan12, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan13, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.s(R.string.DailyReading_Plan14, createOptionPage(), createNumberPicker(), createWeekdayPicker());
		multiplePlan.n(true);
		root.s(R.string.DailyReadingModel_SelectPlan, multiplePlan);
		// The prebuilt-plan path uses the same number and weekday pages as the plans above, plus
		// the plan picker.
		root.s(R.string.DailyReadingModel_Startwithprebuiltplan, createPlanPicker(), createNumberPicker(), createWeekdayPicker());
		root.n(true);
		return new co.dalbeto.libwizardpager.a.a.g_2(root);
	}
}
