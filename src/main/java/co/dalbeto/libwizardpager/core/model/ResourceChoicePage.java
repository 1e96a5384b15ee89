/*
 * Single-choice page whose options are string resource ids, in the order added. The selected
 * position indexes this list, and display strings are resolved through Page's static resources.
 */
package co.dalbeto.libwizardpager.core.model;

import androidx.fragment.app.Fragment;

import co.dalbeto.libwizardpager.wizard.ui.SingleChoiceFragment;

import java.util.ArrayList;

/**
 * A single choice among string resources; the answer is the chosen option's resource id.
 */
public abstract class ResourceChoicePage extends ChoicePage {
    /**
     * Positions index this list. BranchPage appends here and keeps its mBranches list parallel,
     * entry for entry.
     */
    protected ArrayList<Integer> mOptionResourceIds = new ArrayList<Integer>();

    protected ResourceChoicePage(ModelCallbacks callbacks, int titleResId) {
        super(callbacks, titleResId);
    }

    @Override
    public Fragment createFragment() {
        return SingleChoiceFragment.newInstance(getKey(), this);
    }

    /**
     * Returns the list itself, so a caller's changes alter this page's options.
     */
    public ArrayList<Integer> getOptionResourceIds() {
        return mOptionResourceIds;
    }

    public int getResourceCount() {
        return mOptionResourceIds.size();
    }

    @Override
    public boolean hasResourceIds() {
        return true;
    }

    @Override
    public int getResourceId(int position) {
        return mOptionResourceIds.get(position);
    }

    @Override
    public String getDisplayString(int position) {
        // Needs Page.setResources to have been called first. An out-of-range position throws
        // IndexOutOfBoundsException.
        return getStringResource(mOptionResourceIds.get(position));
    }
}
