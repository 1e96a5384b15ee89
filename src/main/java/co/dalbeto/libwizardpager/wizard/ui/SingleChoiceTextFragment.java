/*
 * Shows a page's options, given as display strings, as a single-choice list and records the picked
 * row. newInstance stores the step key in the arguments and hands over the model, which must be a
 * TextChoicePage set before onCreate reads its labels. A click stores the position and display
 * string, plus the resource id when the page has ids, in the model's data bundle, then sends the
 * position to the host and notifies the model. On view creation a saved position is checked again
 * without contacting the host.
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
import co.dalbeto.libwizardpager.core.model.Page;
import co.dalbeto.libwizardpager.core.model.TextChoicePage;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceTextFragment extends ListFragment {
    private PageFragmentCallbacks callbacks;
    private int pageKey;
    private Page model;
    private List<String> items;

    public static SingleChoiceTextFragment newInstance(int key, Page model) {
        Log.d("ReadingPlan", "SingleChoiceFragment:create key=" + key);

        Bundle args = new Bundle();
        args.putInt("key", key);

        SingleChoiceTextFragment fragment = new SingleChoiceTextFragment();
        fragment.setArguments(args);
        fragment.setPageModel(model);
        return fragment;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Written first so the position is stored whether or not the page has resource ids.
        model.getData().putInt("PAGE_SELECTED_POSITION", position);
        TextChoicePage singleModel = (TextChoicePage) this.model;
        if (singleModel.hasResourceIds()) {
            model.getData().putInt("PAGE_SELECTED_RESOURCE_ID", singleModel.getResourceId(position));
            model.getData().putString("PAGE_SELECTED_DISPLAY_STRING", singleModel.getDisplayString(position));
        } else {
            // The display string is saved in both branches; only the resource id depends on
            // hasResourceIds.
            model.getData().putString("PAGE_SELECTED_DISPLAY_STRING", singleModel.getDisplayString(position));
        }
        // The host receives the position as a string: clicking the third row sends "2".
        callbacks.setStepData(String.valueOf(pageKey), String.valueOf(position));
        model.notifyDataChanged();
    }

    public void setPageModel(Page pageModel) {
        model = pageModel;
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

        TextChoicePage model = (TextChoicePage) this.model;
        items = new ArrayList<String>();
        // Row i shows getDisplayString(i), so list positions and option indexes line up, which the
        // click handler relies on.
        for (int i = 0; i < model.getOptionCount(); i++) {
            items.add(model.getDisplayString(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container,
                false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(model.getTitle());
        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Handler h = new Handler();
        // Deferred to the main-thread queue so it runs after onCreateView returns and the fragment
        // has installed the view.
        h.post(new Runnable() {
            @Override
            public void run() {
                if (!model.getData().containsKey("PAGE_SELECTED_POSITION")) {
                    return;
                }

                int position = model.getData().getInt("PAGE_SELECTED_POSITION");
                // A saved position outside 0 to items.size() - 1 leaves every row unchecked.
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
