package co.dalbeto.libwizardpager.core.model;

/**
 * One row of the review list: a title, the answer shown for it, and the page it came from.
 */
public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;
    private int mPageKey;

    public ReviewItem(String title, String displayValue, int pageKey) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public int getPageKey() {
        return mPageKey;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Rows sort by weight; no caller gives one, so all keep their order.
     */
    public int getWeight() {
        return 0;
    }
}
