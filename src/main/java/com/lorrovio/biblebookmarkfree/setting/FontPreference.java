/*
 * Dialog preference that lists the font files found by FontFileFinder. Each row shows the verse at
 * GEN 1:1 of the current Bible drawn in that font. onPrepareDialogBuilder rebuilds two parallel
 * lists, display names and font paths, and checks the row whose path equals selectedFont.
 * FontAdapter renders rows from those lists, and onClick passes the chosen path to the change
 * listener. The neutral button resets to null for the default font. The positive button opens a
 * chooser of two font apps, which launches the app if it is installed or else opens its store
 * page.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FontPreference extends DialogPreference implements DialogInterface.OnClickListener {

    /**
     * Display names, shown in each row's caption; they run parallel to fontValues.
     */
    private List<String> fontKeys;
    /**
     * Font paths; these are what the listener receives and what selectedFont is compared with.
     */
    private List<String> fontValues;

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showInstallDialog() {
        // Item order matters: the switch below maps index 0 and 1 to package names.
        final CharSequence[] items = {
                "iFont",
                "HiFont"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.install_fonts_title);
        builder.setIcon(R.drawable.book);
        builder.setNegativeButton(R.string.CloseButtonText,null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch(item)
                {
                    case 0:
                        openAppPage("com.kapp.ifont");
                        break;
                    case 1:
                        openAppPage("com.xinmei365.font");
                        break;
                }
            }
        }).show();
    }

    /**
     * An installed app is launched directly; otherwise the market: link is tried, and the web
     * store page is used when no app handles that scheme.
     */
    private void openAppPage(String packageName) {
        if (SettingsUtil.isPackageInstalled(getContext(), packageName)) {
            Intent i = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            getContext().startActivity(i);
        } else {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }
    }


    /**
     * Path of the current font, or null for the default.
     */
    String selectedFont;
    public void setSelectedFont(String value) {
        selectedFont = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button clicks arrive with negative codes, so only list rows pass this range check.
        if (which >= 0 && which < fontValues.size()) {
            String value = fontValues.get(which);
            if (callChangeListener(value)) {
                selectedFont = value;
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        Map<String, String> fonts = FontFileFinder.findFontFiles();

        fontKeys = new ArrayList<String>();
        fontValues = new ArrayList<String>();

        int idx = 0;
        // Stays -1, so no row is checked, when selectedFont is null or is not among the fonts
        // found.
        int startPos = -1;
        for (Map.Entry<String,String> entry : fonts.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Rows are matched by path, not by display name.
            if (value.equals(selectedFont)) {
                startPos = idx;
            }
            fontKeys.add(key);
            fontValues.add(value);
            idx++;
        }

        ListAdapter adapter = new FontAdapter();

        builder.setSingleChoiceItems(adapter, startPos, this);

        builder.setNegativeButton(R.string.CloseButtonText, null);
        builder.setNeutralButton(R.string.DefaultButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //Handle Default Font
                selectedFont = null;
                callChangeListener(null);
            }
        });
        // The positive button does not confirm; as an AlertDialog button it closes this dialog and
        // then opens the separate install chooser.
        builder.setPositiveButton(R.string.InstallFontsButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //Handle Install Font
                showInstallDialog();
            }
        });

    }

    public class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fontKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return fontKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater li = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }

            if (view != null) {
                CheckedTextView t1 = (CheckedTextView) view
                        .findViewById(android.R.id.text1);

                // Each row is drawn in its own font, so the list previews every face.
                Typeface tf = TypefaceCache.loadTypeface(fontValues.get(position));
                t1.setTypeface(tf);

                // The "MainVersionFontPath" preference previews with text and background colours;
                // any other key uses the number and heading colours.
                if (getKey().equals("MainVersionFontPath")) {
                    t1.setTextColor(BibleRepository.settings.textColor);
                    t1.setBackgroundColor(BibleRepository.settings.backgroundColor);
                } else {
                    t1.setTextColor(BibleRepository.settings.numberColor);
                    t1.setBackgroundColor(BibleRepository.settings.headingColor);
                }


                VerseRef verse = new VerseRef("GEN", 1, 1);
                // The verse is fetched from the current Bible each time a row is drawn.
                String previewText = BibleRepository.getCurrentBible().getVerse(verse).getText();

                // E.g. for the key "Serif" the row shows the verse, a line break, then "(Serif)".
                t1.setText(previewText + AppUtils.lineSeparator + "(" + fontKeys.get(position)  + ")");
            }

            return view;
        }
    }
}
