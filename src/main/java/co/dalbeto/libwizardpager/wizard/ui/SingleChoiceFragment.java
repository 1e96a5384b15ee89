/*
 * Shows a page's options as a single-choice list whose labels come from string resources, and
 * records the picked row. newInstance stores the step key in the arguments and sets the model
 * directly, so the model must be a ResourceChoicePage and be set before onCreate. A click writes
 * the position, and when the page has resource ids also the id and label, into the model's data
 * bundle, then sends the option's resource id to the host as a string and notifies the model. On
 * view creation the saved position is checked again in the list.
 */
package co.dalbeto.libwizardpager.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.dalbeto.libwizardpager.R;
import co.dalbeto.libwizardpager.core.model.ChoicePage;
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.ResourceChoicePage;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragment extends ListFragment {
    /**
     * Protected, like model, so subclasses can reach the host and the page directly.
     */
    protected PageFragmentCallbacks callbacks;
    private int pageKey;
    protected Page model;
    private List<String> items;

    public static SingleChoiceFragment newInstance(int key, Page model) {
        Log.d("ReadingPlan", "SingleChoiceFragment:create key=" + key);

        Bundle args = new Bundle();
        args.putInt("key", key);

        SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(args);
        fragment.setPageModel(model);

        return fragment;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        model.getData().putInt("PAGE_SELECTED_POSITION", position);
        // The cast requires a ResourceChoicePage; the ChoicePage type is enough for the lookups
        // below.
        ChoicePage singleModel = (ResourceChoicePage) this.model;
        if (singleModel.hasResourceIds()) {
            model.getData().putInt("PAGE_SELECTED_RESOURCE_ID", singleModel.getResourceId(position));
            model.getData().putString("PAGE_SELECTED_DISPLAY_STRING", singleModel.getDisplayString(position));
        }
        // The host receives the option's resource id rather than the position: clicking row 1
        // whose option id is 42 sends "42".
        callbacks.setStepData(String.valueOf(pageKey), String.valueOf(singleModel.getResourceId(position)));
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
        pageKey = args.getInt("key");

        ResourceChoicePage model = (ResourceChoicePage) this.model;
        items = new ArrayList<String>();
        // optionIds must hold at least getResourceCount() entries, since every index below that
        // count is read.
        ArrayList<Integer> optionIds = model.getOptionResourceIds();
        for (int i = 0; i < model.getResourceCount(); i++) {
            int resId = optionIds.get(i);
            items.add(Page.getStringResource(resId));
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
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // With no saved selection the list is left with nothing checked.
                if (!model.getData().containsKey("PAGE_SELECTED_POSITION")) {
                    return;
                }

                int position = model.getData().getInt("PAGE_SELECTED_POSITION");
                // Checks a row only when the saved position lies inside the item range; unlike a
                // click, restoring sends nothing to the host.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}
