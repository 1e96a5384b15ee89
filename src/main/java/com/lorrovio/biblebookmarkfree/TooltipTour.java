/*
 * Walks the user through a fixed series of six tooltips anchored to MainActivity views, showing
 * one at a time in a ToolTipRelativeLayout. start shows the tip for the current step. Clicking a
 * tip removes it, advances step and shows the next one, so control flows through the shared click
 * listener rather than a loop. The step and currentTooltip fields are the shared state, and once
 * step passes the last tip the activity is told through onTooltipTourFinished(true).
 */
package com.lorrovio.biblebookmarkfree;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public class TooltipTour {

    private MainActivity activity;
    private ToolTipView currentTooltip;
    private ToolTipRelativeLayout tooltipLayout;
    /**
     * Index of the tip on screen; it only grows, and any value of 6 or more ends the tour.
     */
    private int step = 0;

    /**
     * One listener is reused for every tip: it removes the shown tip, clears the reference and
     * pre-increments step, so showTip receives the next index.
     */
    private final ToolTipView.OnToolTipViewClickedListener tipClosedListener = new ToolTipView.OnToolTipViewClickedListener() {
        @Override
        public void onToolTipViewClicked(ToolTipView tip) {
            currentTooltip.remove();
            currentTooltip = null;
            showTip(++step);
        }
    };

    public TooltipTour(MainActivity activity, ToolTipRelativeLayout tooltipLayout) {
        this.activity = activity;
        this.tooltipLayout = tooltipLayout;
    }

    /**
     * Its step parameter hides the field, so it shows whatever index it is given. With a null
     * activity or layout nothing happens, and the tour stalls at that step.
     */
    private void showTip(int step) {
        if (this.activity == null || this.tooltipLayout == null) {
            return;
        }
        ToolTip config = null;
        switch(step) {
            case 0:
                config = new ToolTip();
                config.withText(R.string.tooltip_menu);
                config.withAnimationType(ToolTip.AnimationType.FROM_TOP);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.btnMenu));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            case 1:
                config = new ToolTip();
                config.withText(R.string.tooltip_book);
                config.withAnimationType(ToolTip.AnimationType.FROM_TOP);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.tv_bible_book));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            case 2:
                config = new ToolTip();
                config.withText(R.string.tooltip_chapter);
                config.withAnimationType(ToolTip.AnimationType.FROM_TOP);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.tv_bible_chapter));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            // Steps 3 and 4 add a shadow and appear without animation. Steps 2 and 3 share the
            // chapter view as their anchor, as do steps 4 and 5 with the version name view.
            case 3:
                config = new ToolTip();
                config.withText(R.string.tooltip_chapter_swipe);
                config.withShadow();
                config.withAnimationType(ToolTip.AnimationType.NONE);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.tv_bible_chapter));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            case 4:
                config = new ToolTip();
                config.withText(R.string.tooltip_search);
                config.withShadow();
                config.withAnimationType(ToolTip.AnimationType.NONE);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.tv_version_name));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            case 5:
                config = new ToolTip();
                config.withText(R.string.tooltip_search_result);
                config.withAnimationType(ToolTip.AnimationType.FROM_TOP);
                config.withColor(this.activity.getResources().getColor(R.color.tooltip_background));

                currentTooltip = tooltipLayout.showToolTipForView(config, activity.findViewById(R.id.tv_version_name));
                currentTooltip.setOnToolTipViewClickedListener(tipClosedListener);
                break;
            // No tip is created here, so currentTooltip stays null after the listener cleared it,
            // and no tag is set.
            default:
                this.activity.onTooltipTourFinished(true);
                break;
        }
        // Tags the tip view with its step index.
        if (currentTooltip != null) {
            currentTooltip.setTag(step);
        }
    }

    /**
     * Shows the tip for the current step, which is 0 for a new tour.
     */
    public void start() {
        showTip(step);
    }
}
