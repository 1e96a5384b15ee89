package co.dalbeto.libwizardpager.core.model;

import java.util.ArrayList;

/**
 * A single choice where each option leads to its own pages, which follow this page once chosen.
 */
public class BranchPage extends ResourceChoicePage {
    private ArrayList<PageList> mBranches = new ArrayList<PageList>();

    public BranchPage(ModelCallbacks callbacks, int titleResId) {
        super(callbacks, titleResId);
    }

    public BranchPage addBranch(int choiceResId, Page... childPages) {
        mOptionResourceIds.add(choiceResId);
        mBranches.add(new PageList(childPages));
        return this;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        super.flattenCurrentPageSequence(dest);
        if (isCompleted()) {
            for (Page page : mBranches.get(mData.getInt("PAGE_SELECTED_POSITION"))) {
                page.flattenCurrentPageSequence(dest);
            }
        }
    }

    /**
     * A new choice changes which pages follow, so the tree change is told before the data change.
     */
    @Override
    public void notifyDataChanged() {
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }
}
