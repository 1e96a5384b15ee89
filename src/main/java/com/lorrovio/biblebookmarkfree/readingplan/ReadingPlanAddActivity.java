package com.lorrovio.biblebookmarkfree.readingplan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.dalbeto.libwizardpager.a.a.f_2;
import co.dalbeto.libwizardpager.wizard.ui.StepPagerStrip;

import com.lorrovio.biblebookmarkfree.AnalyticsHelper;
import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseFragment;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wizard for adding a reading plan. It shows the model's pages plus one final
 * ReadingPlanAddFragment page, and on Finish it saves selectedPlan and returns RESULT_OK.
 */
public class ReadingPlanAddActivity extends BaseFragment
		implements co.dalbeto.libwizardpager.wizard.ui.c, ReadingPlanAddFragment.ReadingPlanCallbacks,
		co.dalbeto.libwizardpager.a.a.d
{
	private co.dalbeto.libwizardpager.a.a.a wizardModel = null;
	private Map<String, Object> wizardData = new HashMap<>();
	/**
	 * Set just before a programmatic page move, so the page listener leaves reviewMode on once.
	 */
	private boolean suppressPageChange;
	/**
	 * While on, Next jumps to the last reachable page instead of the following one.
	 */
	private boolean reviewMode;
	private ReadingPlan selectedPlan;

	private ViewPager pager;
	private WizardPagerAdapter pagerAdapter;
	private StepPagerStrip stepStrip;
	private List<f_2> pages;
	private Button backButton;
	private Button nextButton;

	public void setSelectedPlan(ReadingPlan plan)
	{
		this.selectedPlan = plan;
	} //setSelectedPlan

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(base));
	}

	@Override
	public void onPlanChosen(int titleId)
	{
		// Searching backwards means the last page whose g() equals titleId wins.
		for (int index = pages.size() - 1; index >= 0; index--)
		{
			f_2 page = pages.get(index);
			if (page.g() == titleId)
			{
				// show the matching page in review mode
				suppressPageChange = true;
				reviewMode = true;
				pager.setCurrentItem(index);
				updateButtons();
				break;
			} //if
		} //for
	} //onPlanChosen

	@Override
	public co.dalbeto.libwizardpager.a.a.a getWizardModel()
	{
		return wizardModel;
	} //getWizardModel

	@Override
	public Object g(String key)
	{
		return wizardData.get(key);
	} //getStepData

	@Override
	public void k(f_2 page)
	{
		// Reach is recomputed only for a page whose k() is true. The adapter refreshes only when
		// the limit actually moved.
		if (page.k())
			if (moveToFirstIncomplete())
			{
				pagerAdapter.l();
				updateButtons();
			} //if
	} //onPageDataChanged

	@Override
	public void n()
	{
		pages = wizardModel.a();
		moveToFirstIncomplete();
		// The extra step counts the final plan page after the model's pages.
		stepStrip.setPageCount(pages.size() + 1);
		pagerAdapter.l();
		updateButtons();
	} //reloadPages

	@Override
	public void o(String key, Object value)
	{
		wizardData.put(key, value);
	} //setStepData

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// This activity can only be used in portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			super.onCreate(savedInstanceState);
			BibleRepository.init(this);

			wizardModel = new ReadingPlanModel(this);
		} catch (Exception ex)
		{
			dialog = AppUtils.createErrorDialog(this, ex);
			dialog.show();
			return;
		}
		setContentView(R.layout.readingplanaddroot);

		// Paired with wizardModel.d(this) in onDestroy.
		wizardModel.c(this);

		pagerAdapter = new WizardPagerAdapter(x());
		pager = ((ViewPager)findViewById(R.id.pager));
		pager.setAdapter(pagerAdapter);
		stepStrip = ((StepPagerStrip)findViewById(R.id.strip));
		stepStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Clamps strip taps to reachable pages, e.g. maxReachable 2 gives f() 3, so
				// position 5 becomes 2.
				position = Math.min(pagerAdapter.f() - 1, position);
				if (pager.getCurrentItem() != position)
					pager.setCurrentItem(position);
			}
		});
		nextButton = ((Button)findViewById(R.id.next_button));
		backButton = ((Button)findViewById(R.id.prev_button));

		pager.setOnPageChangeListener(new ViewPager.m()
		{
			@Override
			public void c(int position)
			{
				stepStrip.setCurrentPage(position);
				if (suppressPageChange)
				{
					suppressPageChange = false;
					return;
				} //if
				reviewMode = false;
				updateButtons();
			} //onPageSelected
		}); //pager.setOnPageChangeListener

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("ValidFragment")
			public void onClick(View view)
			{
				// Index pages.size() is the final plan page, one past the model's pages.
				if (pager.getCurrentItem() == pages.size())
				{
					// last step: confirm, then save the plan and close
					androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(new ContextThemeWrapper(ReadingPlanAddActivity.this, R.style.DialogTheme));
					builder.f(R.drawable.ic_info_blue_36px);
					builder.t(R.string.reading_plan);
					builder.i(R.string.reading_plan_commit_prompt);
					builder.q(R.string.readingplan_finish, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Without a chosen plan the wizard still closes, but with
							// RESULT_CANCELED.
							if (selectedPlan != null)
							{
								selectedPlan.save(BibleRepository.getReadingPlanDir());
								Intent resultIntent = new Intent();
								AnalyticsHelper.logSelectContent(
										FirebaseAnalytics.getInstance(ReadingPlanAddActivity.this),
										AnalyticsHelper.AnalyticsCategory.ReadingPlan,
										AnalyticsHelper.AnalyticsEvent.ReadingPlan_Add,
										selectedPlan.getTitle(), 0L);
								setResult(Activity.RESULT_OK, resultIntent);
							} else
							{
								Intent resultIntent = new Intent();
								setResult(Activity.RESULT_CANCELED, resultIntent);
							} //if plan selected
							finish();
						} //onClick
					});
					builder.l(android.R.string.cancel, null);
					builder.a().show();
				} else
				{
					if (reviewMode)
					{
						// skip back to finish
						pager.setCurrentItem(pagerAdapter.f() - 1);
					} else
					{
						pager.setCurrentItem(pager.getCurrentItem() + 1);
					} //if review mode
				} //if finish step
			} //onClick
		}); //nextButton.OnClickListener

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			} //onClick
		});
		n();
		updateButtons();
	} //onCreate

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		wizardModel.d(this);
	} //onDestroy

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// 4 is KEYCODE_BACK. Returning true consumes every key here, not just back.
		if (keyCode == 4)
		{
			androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(this);
			builder.f(R.drawable.ic_info_blue_36px);
			builder.t(R.string.reading_plan);
			builder.i(R.string.reading_plan_leave);
			builder.l(R.string.noThanks, null);
			builder.q(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builder.w();
		} //if key==back
		return true;
	} //onKeyDown

	private boolean moveToFirstIncomplete()
	{
		// If every page is complete, this default makes all steps reachable, e.g. 3 pages gives 4,
		// and f() = min(5, 4) = 4.
		int firstIncomplete = pages.size() + 1;
		for (int index = 0; index < pages.size(); index++)
		{
			f_2 page = pages.get(index);
			if (page.k())
				if (!page.j())
				{
					firstIncomplete = index;
					break;
				} //if not complete
		} //for pages
		// Returns true only when the limit changes, so callers refresh the adapter only then.
		if (pagerAdapter.getMaxReachable() != firstIncomplete)
		{
			pagerAdapter.setMaxReachable(firstIncomplete);
			return true;
		} else
		{
			return false;
		} //if max different
	} //moveToFirstIncomplete

	private void updateButtons()
	{
		int currentItem = pager.getCurrentItem();
		if (currentItem == pages.size())
			nextButton.setText(R.string.finish);
		else
		{
			nextButton.setText(f_2.b(reviewMode ? R.string.review : R.string.next));
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typedValue, true);
			nextButton.setTextAppearance(this, typedValue.resourceId);
			// Next is disabled on the first incomplete page, the last one reachable.
			nextButton.setEnabled(currentItem != pagerAdapter.getMaxReachable());
		}
		// INVISIBLE rather than GONE keeps Next from shifting position.
		backButton.setVisibility(currentItem > 0 ? View.VISIBLE : View.INVISIBLE);
	} //updateButtons

	public class WizardPagerAdapter extends androidx.fragment.app.k_2
	{
		private Fragment currentFragment;
		private int maxReachable;

		public WizardPagerAdapter(androidx.fragment.app.h_2 fm)
		{
			super(fm);
		}

		@Override
		public int f()
		{
			// One past maxReachable, capped at the model's pages plus the final page, e.g. 4 pages
			// and maxReachable 1 give 2.
			return Math.min(maxReachable + 1,
					(pages != null) ? pages.size() + 1 : 1);
		}

		@Override
		public int g(Object object)
		{
			// POSITION_NONE makes the pager drop and rebuild every page but the current one on
			// refresh, so pages beyond a new limit disappear.
			if (object == currentFragment)
			{
				return POSITION_UNCHANGED;
			} else
			{
				return POSITION_NONE;
			} //if object equals current fragment
		}

		@Override
		public void p(ViewGroup container, int position, Object object)
		{
			super.p(container, position, object);
			currentFragment = (Fragment)object;
		}

		@Override
		public Fragment t(int position)
		{
			Log.d("ReadingPlan", "MyPagerAdapter:getItem=" + position);
			// Positions at or past pages.size() get the final plan fragment.
			if (position >= pages.size())
				return new ReadingPlanAddFragment();
			else
				return pages.get(position).d();
		} //getItem

		public int getMaxReachable()
		{
			return maxReachable;
		}

		public void setMaxReachable(int value)
		{
			// A negative value removes the limit, leaving f() capped only by pages.size() + 1.
			maxReachable = value < 0 ? Integer.MAX_VALUE : value;
		}
	} //class WizardPagerAdapter
}
