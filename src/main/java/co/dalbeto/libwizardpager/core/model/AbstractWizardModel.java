package co.dalbeto.libwizardpager.core.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page tree and relays page changes to the registered listeners. The tree is built on
 * first use, so a subclass can finish its set-up before onNewRootPageList runs.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    private PageList mRootPageList;

    public AbstractWizardModel(Context context) {
    }

    protected abstract PageList onNewRootPageList();

    /**
     * A listener may unregister while told (a pager dropping its page); the index walk then ends
     * without telling it again.
     */
    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    /**
     * The pages now in use: the root pages, each followed by the pages of its chosen branch.
     */
    public List<Page> getCurrentPageSequence() {
        if (mRootPageList == null) {
            mRootPageList = onNewRootPageList();
        }
        ArrayList<Page> flattened = new ArrayList<Page>();
        for (Page page : mRootPageList) {
            page.flattenCurrentPageSequence(flattened);
        }
        return flattened;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }
}
