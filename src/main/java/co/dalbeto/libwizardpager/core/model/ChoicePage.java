/*
 * Base of the single-choice pages. Subclasses supply the options and their display strings.
 * Completion and the review row read the selection stored in mData under PAGE_SELECTED_POSITION
 * and PAGE_SELECTED_DISPLAY_STRING.
 */
package co.dalbeto.libwizardpager.core.model;

import java.util.ArrayList;

/**
 * A page answered by picking from a list; complete once a position is selected.
 */
public abstract class ChoicePage extends Page {
    protected ChoicePage(ModelCallbacks callbacks, int titleResId) {
        super(callbacks, titleResId);
    }

    public abstract boolean hasResourceIds();

    public abstract int getResourceId(int position);

    public abstract String getDisplayString(int position);

    @Override
    public boolean isCompleted() {
        return mData.containsKey("PAGE_SELECTED_POSITION");
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The review shows the stored display string rather than looking it up from the position,
        // so the answer is null until a string is stored.
        dest.add(new ReviewItem(getTitle(), mData.getString("PAGE_SELECTED_DISPLAY_STRING"), getKey()));
    }
}
