package co.dalbeto.libwizardpager.core.model;

/**
 * Told when a page's answer changes, and when a branch choice changes which pages follow.
 */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
