/*
 * Walks the user through the pages of a ReadingPlanModel, followed by one final
 * ReadingPlanAddFragment step where the plan is confirmed and saved. The model's current page
 * sequence, plus that extra step, fills a ViewPager through WizardPagerAdapter. The adapter's
 * maxReachable stops paging past the first required page that isn't completed, and
 * moveToFirstIncomplete recomputes it whenever the page tree or a required page's data changes.
 * Step answers are kept in wizardData through setStepData and getStepData. onPlanChosen jumps back
 * to a page in review mode, where Next returns to the last reachable step. Finishing saves
 * selectedPlan to the reading-plan folder and returns RESULT_OK.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.dalbeto.libwizardpager.core.model.AbstractWizardModel;
import co.dalbeto.libwizardpager.core.model.ModelCallbacks;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.wizard.ui.PageFragmentCallbacks;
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

public class ReadingPlanAddActivity extends BaseFragment
		implements PageFragmentCallbacks, ReadingPlanAddFragment.ReadingPlanCallbacks,
		ModelCallbacks
{
	private AbstractWizardModel wizardModel = null;
	private Map<String, Object> wizardData = new HashMap<>();
	/**
	 * Set just before the jump in onPlanChosen so that the next onPageSelected keeps review mode
	 * instead of clearing it; it is consumed by that one event.
	 */
	private boolean suppressPageChange;
	/**
	 * True after onPlanChosen; Next then reads review and jumps to the last reachable page instead
	 * of stepping by one.
	 */
	private boolean reviewMode;
	/**
	 * Null until setSelectedPlan is called; finishing while it is null returns RESULT_CANCELED and
	 * saves nothing.
	 */
	private ReadingPlan selectedPlan;

	private ViewPager pager;
	private WizardPagerAdapter pagerAdapter;
	private StepPagerStrip stepStrip;
	/**
	 * Assigned in onPageTreeChanged, which onCreate calls before updateButtons because both that
	 * method and moveToFirstIncomplete read it.
	 */
	private List<Page> pages;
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
		// Searching backwards means the last page whose getKey() equals titleId wins.
		for (int index = pages.size() - 1; index >= 0; index--)
		{
			Page page = pages.get(index);
			if (page.getKey() == titleId)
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
	public AbstractWizardModel getWizardModel()
	{
		return wizardModel;
	} //getWizardModel

	@Override
	public Object getStepData(String key)
	{
		return wizardData.get(key);
	} //getStepData

	@Override
	public void onPageDataChanged(Page page)
	{
		// Reach is recomputed only for a page whose isRequired() is true. The adapter refreshes only when
		// the limit actually moved.
		if (page.isRequired())
			if (moveToFirstIncomplete())
			{
				pagerAdapter.notifyDataSetChanged();
				updateButtons();
			} //if
	} //onPageDataChanged

	@Override
	public void onPageTreeChanged()
	{
		// The strip gets one step more than the model has pages, for the final
		// ReadingPlanAddFragment step.
		pages = wizardModel.getCurrentPageSequence();
		moveToFirstIncomplete();
		stepStrip.setPageCount(pages.size() + 1);
		pagerAdapter.notifyDataSetChanged();
		updateButtons();
	} //reloadPages

	@Override
	public void setStepData(String key, Object value)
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

			// The pages and answers live only in this instance, so a recreated wizard starts over
			// rather than restoring page fragments whose pages are gone.
			super.onCreate(null);
			BibleRepository.init(this);

			// Built inside the try, so a failure shows the error dialog and returns before any
			// views or listeners exist; onDestroy allows for that.
			wizardModel = new ReadingPlanModel(this);
		} catch (Exception ex)
		{
			dialog = AppUtils.createErrorDialog(this, ex);
			dialog.show();
			return;
		}
		setContentView(R.layout.readingplanaddroot);

		// Paired with wizardModel.unregisterListener(this) in onDestroy.
		wizardModel.registerListener(this);

		pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());
		pager = ((ViewPager)findViewById(R.id.pager));
		// Matches the super.onCreate(null) choice, so the pager doesn't restore an old position
		// either.
		pager.setSaveEnabled(false);
		pager.setAdapter(pagerAdapter);
		stepStrip = ((StepPagerStrip)findViewById(R.id.strip));
		stepStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Clamps strip taps to reachable pages, e.g. maxReachable 2 gives getCount() 3, so
				// position 5 becomes 2.
				position = Math.min(pagerAdapter.getCount() - 1, position);
				if (pager.getCurrentItem() != position)
					pager.setCurrentItem(position);
			}
		});
		nextButton = ((Button)findViewById(R.id.next_button));
		backButton = ((Button)findViewById(R.id.prev_button));

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The strip follows every selection. Any page change other than the jump from
				// onPlanChosen (a swipe, Back, Next or strip tap) ends review mode.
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
				// Position pages.size() is the extra final step. For example, with 3 model pages,
				// positions 0 to 2 are pages and 3 is the finish step.
				if (pager.getCurrentItem() == pages.size())
				{
					// last step: confirm, then save the plan and close
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ReadingPlanAddActivity.this, R.style.DialogTheme));
					builder.setIcon(R.drawable.ic_info_blue_36px);
					builder.setTitle(R.string.reading_plan);
					builder.setMessage(R.string.reading_plan_commit_prompt);
					builder.setPositiveButton(R.string.readingplan_finish, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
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
							// Runs in both branches; the Cancel button of this dialog has no
							// listener, so it just dismisses and stays in the wizard.
							finish();
						} //onClick
					});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.create().show();
				} else
				{
					if (reviewMode)
					{
						// skip back to finish
						pager.setCurrentItem(pagerAdapter.getCount() - 1);
					} else
					{
						// updateButtons disables Next on the page at maxReachable, and ViewPager
						// clamps any position to getCount() - 1.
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
				// On page 0 this button is invisible, and ViewPager clamps -1 to 0 anyway.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			} //onClick
		});
		onPageTreeChanged();
		updateButtons();
	} //onCreate

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// wizardModel stays null when onCreate failed before building it.
		if (wizardModel != null)
			wizardModel.unregisterListener(this);
	} //onDestroy

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Yes finishes without calling setResult, so the caller gets the default
			// RESULT_CANCELED; No thanks keeps the wizard open.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_info_blue_36px);
			builder.setTitle(R.string.reading_plan);
			builder.setMessage(R.string.reading_plan_leave);
			builder.setNegativeButton(R.string.noThanks, null);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builder.show();
			// Returning true consumes the key so that the default Back handling doesn't close the
			// activity.
			return true;
		} //if key==back
		return super.onKeyDown(keyCode, keyEvent);
	} //onKeyDown

	/**
	 * Returns true only when maxReachable changed. Example: pages [A required and done, B required
	 * and not done, C] give firstIncomplete 1 and getCount() 2, so only A and B can be shown;
	 * pages that aren't required never block.
	 */
	private boolean moveToFirstIncomplete()
	{
		// If every page is complete, this default makes all steps reachable, e.g. 3 pages gives 4,
		// and getCount() = min(5, 4) = 4.
		int firstIncomplete = pages.size() + 1;
		for (int index = 0; index < pages.size(); index++)
		{
			Page page = pages.get(index);
			if (page.isRequired())
				if (!page.isCompleted())
				{
					firstIncomplete = index;
					break;
				} //if not complete
		} //for pages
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
		// On the finish step Next reads Finish and its enabled state and text appearance are left
		// unchanged.
		if (currentItem == pages.size())
			nextButton.setText(R.string.finish);
		else
		{
			nextButton.setText(Page.getStringResource(reviewMode ? R.string.review : R.string.next));
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typedValue, true);
			nextButton.setTextAppearance(this, typedValue.resourceId);
			// Next is disabled on the page at the limit. Example: maxReachable 1 and current item
			// 1 disable it until completing that page moves the limit.
			nextButton.setEnabled(currentItem != pagerAdapter.getMaxReachable());
		}
		// INVISIBLE keeps the button's space, so the Next button doesn't shift on the first page.
		backButton.setVisibility(currentItem > 0 ? View.VISIBLE : View.INVISIBLE);
	} //updateButtons

	public class WizardPagerAdapter extends FragmentStatePagerAdapter
	{
		private Fragment currentFragment;
		/**
		 * Starts at 0, so getCount() is 1 until moveToFirstIncomplete sets it.
		 */
		private int maxReachable;

		public WizardPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// Example: 3 pages with maxReachable 1 give min(2, 4) = 2; while pages is null the
			// count is 1.
			return Math.min(maxReachable + 1,
					(pages != null) ? pages.size() + 1 : 1);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE for every page except the one shown makes notifyDataSetChanged rebuild
			// them through getItem, so a changed page sequence takes effect while the visible
			// fragment is kept.
			if (object == currentFragment)
			{
				return POSITION_UNCHANGED;
			} else
			{
				return POSITION_NONE;
			} //if object equals current fragment
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);
			// Records the shown fragment for getItemPosition.
			currentFragment = (Fragment)object;
		}

		@Override
		public Fragment getItem(int position)
		{
			Log.d("ReadingPlan", "MyPagerAdapter:getItem=" + position);
			// Any position at or past pages.size() is the final plan step.
			if (position >= pages.size())
				return new ReadingPlanAddFragment();
			else
				return pages.get(position).createFragment();
		} //getItem

		public int getMaxReachable()
		{
			return maxReachable;
		}

		public void setMaxReachable(int value)
		{
			// A negative value removes the limit, leaving getCount() capped only by pages.size() + 1.
			maxReachable = value < 0 ? Integer.MAX_VALUE : value;
		}
	} //class WizardPagerAdapter
}
