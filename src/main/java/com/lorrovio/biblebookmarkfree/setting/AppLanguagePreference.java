/*
 * Dialog preference that lists the app's language options as single-choice rows, each labelled by
 * LocaleUtils. onPrepareDialogBuilder rebuilds the key list and fills the locale map each time the
 * dialog opens, and it checks the row that matches selectedLanguage. LanguageAdapter renders rows
 * from those same collections, and onClick maps a tapped row back to its key. A tap commits at
 * once through the change listener. The neutral button sets the choice to null, which stands for
 * the system default. setSelectedLanguage has to be called before the dialog opens for the current
 * language to show as checked.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppLanguagePreference extends DialogPreference implements DialogInterface.OnClickListener {

    /**
     * Row positions index this list; it is null until the dialog is first prepared.
     */
    private List<String> languageKeys;
    /**
     * LinkedHashMap keeps insertion order; entries remain between openings, and re-adding a key
     * replaces its locale.
     */
    private Map<String, Locale> languageLocales = new LinkedHashMap<String, Locale>();

    public AppLanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Key of the current language, or null when the system default is in use.
     */
    String selectedLanguage;

    public void setSelectedLanguage(String value) {
        selectedLanguage = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's buttons report negative codes, so the range check lets only list rows
        // through.
        if (which >= 0 && which < languageKeys.size()) {
            String value = languageKeys.get(which);
            // If the listener rejects the value, the selection stays the same and the dialog stays
            // open.
            if (callChangeListener(value)) {
                selectedLanguage = value;
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        languageKeys = new ArrayList<String>();

        int idx = 0;
        // Stays -1, which checks no row, when selectedLanguage is null or matches no option.
        int startPos = -1;

        for (Map.Entry<String, Locale> entry : LocaleUtils.getLanguageOptions().entrySet()) {
            String key = entry.getKey();
            Locale locale = entry.getValue();
            if (key.equals(selectedLanguage)) {
                startPos = idx;
            }
            languageKeys.add(key);
            languageLocales.put(key, locale);
            idx++;
        }

        ListAdapter adapter = new LanguageAdapter();

        builder.setSingleChoiceItems(adapter, startPos, this);

        // The positive button is removed because tapping a row already commits the choice.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(R.string.CloseButtonText, null);
        builder.setNeutralButton(R.string.SystemDefaultText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedLanguage = null;
                        // The listener receives null to mean system default; the dialog closes by
                        // the button's normal behaviour.
                        callChangeListener(null);
                    }
                }
        );
    }

    /**
     * Its positions match languageKeys, so the row index onClick receives selects the same key.
     */
    public class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return languageKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused as is; otherwise the platform single-choice row is
            // inflated.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }

            if (view != null) {
                CheckedTextView t1 = (CheckedTextView) view.findViewById(android.R.id.text1);
                String langKey = languageKeys.get(position);
                // The label comes from the key, its locale and the device's current default
                // locale.
                String langDisplay = LocaleUtils.getLanguageName(
                        langKey,
                        languageLocales.get(langKey),
                        Locale.getDefault()
                );
                t1.setText(langDisplay);
            }

            return view;
        }
    }
}
