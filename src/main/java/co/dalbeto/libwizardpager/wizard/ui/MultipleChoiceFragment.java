/*
 * Shows a page's options as a multiple-choice list and mirrors the checked rows into the page
 * model and the host activity. newInstance puts the step key into the fragment arguments and hands
 * the model over through setPageModel, which must happen before onCreate builds the row labels
 * from it. Each click rebuilds the whole selection from the list's checked positions, writes three
 * lists into the model's data bundle, reports the positions to the host as a comma-joined string
 * and notifies the model. When the view is created, the positions saved under
 * PAGE_SELECTED_POSITION are checked again and re-sent to the host.
 */
package co.dalbeto.libwizardpager.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.dalbeto.libwizardpager.R;
import co.dalbeto.libwizardpager.core.model.MultipleChoicePage;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.TextChoicePage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultipleChoiceFragment extends ListFragment {
    private PageFragmentCallbacks callbacks;
    private int pageKey;
    /**
     * Held only in this field, not in the arguments bundle, so it must be set before onCreate;
     * onCreate and click handling both cast it to MultipleChoicePage.
     */
    private Page model;
    private List<String> items;

    public static MultipleChoiceFragment newInstance(int key,
                                                     Page model) {
        Log.d("ReadingPlan", "MultipleChoiceFragment key=" + key);

        Bundle args = new Bundle();
        args.putInt("key", key);

        MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        fragment.setArguments(args);
        fragment.setPageModel(model);
        return fragment;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The cast requires the model to be a MultipleChoicePage, while the TextChoicePage
        // variable type supplies the lookup methods used below.
        TextChoicePage choicePage = (MultipleChoicePage) this.model;

        SparseBooleanArray positions = getListView().getCheckedItemPositions();
        ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
        ArrayList<Integer> selectedResourceIDs = new ArrayList<Integer>();
        ArrayList<String> selectedDisplayStrings = new ArrayList<String>();

        // look for checked positions
        String data = "";
        // The array can hold positions whose value is false, so only entries with a true value
        // count; keys come out in ascending order, so checking rows 0 and 2 gives data "0,2," with
        // a trailing comma.
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) { // if position is active
                int pos = positions.keyAt(i);

                selectedPositions.add(pos);
                data += pos + ",";
                // Resource ids are collected only when the page has them, so selectedResourceIDs
                // stays empty otherwise, while a display string is added in both branches.
                if (choicePage.hasResourceIds()) {
                    selectedResourceIDs.add(choicePage.getResourceId(pos));
                    selectedDisplayStrings.add(choicePage.getDisplayString(pos));
                } else {
                    selectedDisplayStrings.add(choicePage.getDisplayString(pos));
                }
            }
        }

        // All three lists replace the earlier ones, so unchecking every row stores empty lists and
        // sends an empty string to the host.
        model.getData().putIntegerArrayList("PAGE_SELECTED_POSITION",
                selectedPositions);
        model.getData().putIntegerArrayList("PAGE_SELECTED_RESOURCE_ID",
                selectedResourceIDs);
        model.getData().putStringArrayList("PAGE_SELECTED_DISPLAY_STRING",
                selectedDisplayStrings);
        callbacks.setStepData(String.valueOf(pageKey), data);
        model.notifyDataChanged();
    }

    public void setPageModel(Page pageModel) {
        this.model = pageModel;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException(
                    "Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Reads back the key written by newInstance; the model field must already be set at this
        // point.
        pageKey = args.getInt("key");

        TextChoicePage model = (MultipleChoicePage) this.model;
        items = new ArrayList<String>();

        for (int i = 0; i < model.getOptionCount(); i++) {
            items.add(model.getDisplayString(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container,
                false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(model
                .getTitle());
        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice,
                android.R.id.text1, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Handler h = new Handler();
        // Posted to the main-thread queue so the checks run after onCreateView returns and the
        // fragment has installed the view.
        h.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> listSelectedPosition = model.getData().getIntegerArrayList("PAGE_SELECTED_POSITION");
                if (listSelectedPosition == null || listSelectedPosition.size() == 0) {
                    return;
                }

                // Saved positions at or beyond the item count are skipped, and the rebuilt string
                // follows row order: a saved list [2, 0] yields "0,2,".
                Set<Integer> positionLookUpTable = new HashSet<Integer>(listSelectedPosition);
                String strValues = "";
                for (int i = 0; i < items.size(); i++) {
                    if (positionLookUpTable.contains(i)) {
                        strValues += String.valueOf(i) + ",";
                        listView.setItemChecked(i, true);
                    }
                }
                callbacks.setStepData(String.valueOf(pageKey), strValues);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity.
        callbacks = null;
    }
}
