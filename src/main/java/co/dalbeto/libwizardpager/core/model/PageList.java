package co.dalbeto.libwizardpager.core.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pages of the wizard's root, or of one branch, in order.
 */
public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }
}
