/*
 * Makes a text choice page multi-select. The selection is kept in mData as two parallel lists, the
 * positions and their strings, and these decide completion and the review row.
 */
package co.dalbeto.libwizardpager.core.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import co.dalbeto.libwizardpager.wizard.ui.MultipleChoiceFragment;

import java.util.ArrayList;

/**
 * Any number of plain strings may be picked; complete once at least one is.
 */
public class MultipleChoicePage extends TextChoicePage {
    public MultipleChoicePage(ModelCallbacks callbacks, int titleResId) {
        super(callbacks, titleResId);
    }

    @Override
    public Fragment createFragment() {
        return MultipleChoiceFragment.newInstance(getKey(), this);
    }

    /**
     * With true, every choice starts selected; MultipleChoiceFragment publishes the selection
     * when it shows the page.
     */
    public MultipleChoicePage setSelectAll(boolean selectAll) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        ArrayList<String> displayStrings = new ArrayList<String>();
        // This reads mChoices now, so setChoices must run first. With false, the loop never runs,
        // both lists are stored empty and any earlier selection is replaced. With true and choices
        // A, B, C, positions become 0, 1, 2.
        for (int i = 0; selectAll && i < mChoices.size(); i++) {
            positions.add(i);
            displayStrings.add(mChoices.get(i));
        }
        mData.putIntegerArrayList("PAGE_SELECTED_POSITION", positions);
        mData.putStringArrayList("PAGE_SELECTED_DISPLAY_STRING", displayStrings);
        return this;
    }

    @Override
    public boolean isCompleted() {
        ArrayList<Integer> positions = mData.getIntegerArrayList("PAGE_SELECTED_POSITION");
        // An empty list, as setSelectAll(false) leaves, counts as unanswered, just like no list at
        // all.
        return positions != null && positions.size() > 0;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        ArrayList<String> selected = mData.getStringArrayList("PAGE_SELECTED_DISPLAY_STRING");
        // Selected strings A and C show as "A, C". No list gives an empty answer instead of null.
        dest.add(new ReviewItem(getTitle(), selected == null ? "" : TextUtils.join(", ", selected), getKey()));
    }
}
