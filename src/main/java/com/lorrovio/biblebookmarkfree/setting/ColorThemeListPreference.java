/*
 * List preference whose entries are the keys of the colour schemes held in settings, shown through
 * a ThemePreviewAdapter. The constructor fills entries and entry values with the same key strings
 * in ascending key order, because the schemes are kept in a TreeMap. onColorSelected passes the
 * chosen index to the change listener and closes the dialog.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;

import java.util.TreeMap;

public class ColorThemeListPreference extends ListPreference {

    int selectedIndex = 0;
    public TreeMap<Integer,int[]> colorThemes;

    public void onColorSelected(int which) {
        // The listener receives the row index, not the entry string, and the dialog is closed even
        // if the listener rejects the value.
        callChangeListener(new Integer(which));
        getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ListAdapter adapter = new ThemePreviewAdapter(getContext(), R.layout.screen_row, getEntries(), selectedIndex, this);
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    public ColorThemeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        colorThemes = BibleRepository.settings.getColorSchemes();
        // E.g. scheme keys {3, 1, 7} become entries "1", "3", "7", so a row index is a position in
        // that sorted order.
        CharSequence[] values = new CharSequence[BibleRepository.settings.getColorSchemes().size()];
        int i = 0;
        for (Integer key : colorThemes.keySet()) {
            values[i] = key.toString();
            i++;
        }
        setEntries(values);

        setEntryValues(values);

        // Replaces the field's initial 0 with -1 before any dialog is built.
        selectedIndex = -1;
    }
}
