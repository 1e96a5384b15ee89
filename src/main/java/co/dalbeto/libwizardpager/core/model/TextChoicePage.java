/*
 * Single-choice page over plain strings held in mChoices. A position selects a string, and there
 * are no resource ids, so only display strings describe the options.
 */
package co.dalbeto.libwizardpager.core.model;

import androidx.fragment.app.Fragment;

import co.dalbeto.libwizardpager.wizard.ui.SingleChoiceTextFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A single choice among plain strings; the answer is the chosen position.
 */
public class TextChoicePage extends ChoicePage {
    protected ArrayList<String> mChoices = new ArrayList<String>();

    public TextChoicePage(ModelCallbacks callbacks, int titleResId) {
        super(callbacks, titleResId);
    }

    @Override
    public Fragment createFragment() {
        return SingleChoiceTextFragment.newInstance(getKey(), this);
    }

    public TextChoicePage setChoices(String... choices) {
        // Appends rather than replaces, so calling setChoices("A") then setChoices("B") gives
        // options A, B.
        mChoices.addAll(Arrays.asList(choices));
        return this;
    }

    public int getOptionCount() {
        return mChoices.size();
    }

    @Override
    public boolean hasResourceIds() {
        return false;
    }

    /**
     * Plain strings have no resource id.
     */
    @Override
    public int getResourceId(int position) {
        return 0;
    }

    @Override
    public String getDisplayString(int position) {
        // The position is an index in the order the choices were added. An out-of-range position
        // throws IndexOutOfBoundsException.
        return mChoices.get(position);
    }
}
