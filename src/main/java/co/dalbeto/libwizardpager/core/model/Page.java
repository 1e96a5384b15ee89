package co.dalbeto.libwizardpager.core.model;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * One step of the wizard. The title's string resource id is also the page key, under which the
 * host stores the page's answer; the page keeps its own selection in mData.
 */
public abstract class Page {
    private static Resources resources;

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    private int mTitleResId;
    private boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, int titleResId) {
        mCallbacks = callbacks;
        mTitleResId = titleResId;
    }

    /**
     * Gives the resources that titles and options are read from; set before any is shown.
     */
    public static void setResources(Resources res) {
        resources = res;
    }

    public static String getStringResource(int resId) {
        return resources.getString(resId);
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public abstract boolean isCompleted();

    public Bundle getData() {
        return mData;
    }

    public int getKey() {
        return mTitleResId;
    }

    public String getTitle() {
        return getStringResource(mTitleResId);
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    /**
     * Adds this page, followed by the pages that its current answer leads to.
     */
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }
}
