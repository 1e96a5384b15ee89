/*
 * Keeps a user's hymn links, each a title and URL, in hymns.list in the profile directory; the
 * file is read on every start and written back on every pause. A plain launch shows the sorted
 * list with a title search, and the callbacks below open, share, edit or remove entries by their
 * position in the shown list. A launch with an intent action, such as a share from another app,
 * only shows the pre-filled add dialog and finishes after saving; the new hymn reaches the file
 * through onPause. The list hymns holds every entry, and the adapter holds a filtered copy
 * referring to the same objects.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.AtomicFile;

import com.lorrovio.biblebookmarkfree.BaseFragment;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * This is the main class for displayed the Hymnal listing
 */
public class HymnsActivity extends BaseFragment implements HymnDialogCallback, HymnsItemAction {
    /**
     * Current search text; an empty string means every hymn is shown.
     */
    private String filter = "";
    /**
     * Every hymn, sorted after loads and edits; this list, not the adapter, is what onPause
     * writes.
     */
    private ArrayList<HymnLink> hymns;
    /**
     * The adapter and list view are only created by the plain-launch branch of onStart, so both
     * stay null when the activity was started with an intent action.
     */
    private HymnAdapter adapter;
    private ListView listView;
    /**
     * Title box of the most recently opened edit dialog; onTitleUpdate writes fetched titles into
     * it.
     */
    private EditText titleField;

    /**
     * Non-null when the starting intent had an action; saving or cancelling the dialog then
     * finishes the activity instead of updating a list.
     */
    private String action = null;
    // Set when reading hymns.list failed partway, so onPause does not overwrite it with a partial list.
    private boolean loadFailed = false;


    /**
     * Shows title rows from its own list, which starts as a copy of hymns holding the same
     * HymnLink objects, so filtering the adapter never removes entries from hymns.
     */
    private class HymnAdapter extends ArrayAdapter<HymnLink> {

        ArrayList<HymnLink> items;

        public HymnAdapter(Context context, int textViewResourceId,
                           ArrayList<HymnLink> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Rewrites the backing list directly, without notifying; callers must call
         * notifyDataSetChanged afterwards, as sortAndSelect and onResume do.
         */
        public void replaceItems(ArrayList<HymnLink> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Load the view
            View v = convertView;
            HymnLink e = getItem(position);
            // A row is inflated only when no recycled view is given; a recycled row just gets new
            // text and a new tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.hymn_list_item, null);
            }

            // Grab our views
            TextView titleField = v.findViewById(R.id.tv_hymn_title);

            ImageView go = v.findViewById(R.id.ib_go);
            // The row position becomes the go button's tag, which OnGo reads back to find the
            // hymn.
            go.setTag(position);

            titleField.setText(e.getTitle());

            return v;
        }
    }

    /**
     * Sorts hymns, then scrolls so the given title, or the first visible row's title when null, is
     * at the top. For example, adding "Be Thou" to Abide and Come sorts to Abide, Be Thou, Come,
     * so i is 1. In action mode there is no list, so it only reports the addition and finishes.
     */
    private void sortAndSelect(String title) {
        String currentSelectedTitle;
        if(title != null) {
            currentSelectedTitle = title;
        } else {
            int currentPosition = listView.getFirstVisiblePosition();
            currentSelectedTitle = hymns.get(currentPosition).getTitle();
        }
        Collections.sort(hymns);
        int i = 0;
        for (i = 0; i < hymns.size(); i++) {
            if (hymns.get(i).getTitle().equals(currentSelectedTitle))
                break;
        }
        // Fall back to the top when the title was not found
        if (i >= hymns.size())
            i = 0;
        if (action == null) {
            // Refilling from hymns drops any search filter from the shown list, so after a save
            // every hymn is shown again.
            adapter.replaceItems(hymns);
            listView.setSelectionFromTop(i, 0);
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(i, 0);
        } else {
            Toast.makeText(this, R.string.hymn_added, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A missing file leaves hymns unchanged, which onStart has just made empty. A read failure
     * keeps the hymns read so far and sets loadFailed.
     */
    public void loadHymns() {
        InputStream stream = null;
        InputStreamReader input = null;
        BufferedReader reader;
        // Same path that onPause writes to.
        File hymnList = new File(BibleRepository.getProfileDir(), "hymns.list");
        // Reset on every load, so an earlier failed read does not block saving after a later good
        // read.
        loadFailed = false;

        if (hymnList.exists()) {

      /*
       * We found it, load the Hymns
       */
            hymns.clear();
            // AtomicFile reads the last completely written version, matching the startWrite and
            // finishWrite pair used by onPause.
            AtomicFile fileHelper = new AtomicFile(hymnList);
            try {

                stream = fileHelper.openRead();
                input = new InputStreamReader(stream, "UTF-8");
                reader = new BufferedReader(input);

                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is "title,url". Titles have commas stripped before saving, so the
                    // first comma ends the title and the URL keeps any commas of its own. A line
                    // without a comma is kept as a title with no URL.
                    String titleLine[] = line.split(",", 2);
                    // For example, "Abide,site/a,b" gives the title "Abide" and the URL
                    // "site/a,b".
                    hymns.add(new HymnLink(titleLine[0], titleLine.length > 1 ? titleLine[1] : ""));
                }

                // Closing the buffered reader also closes the stream beneath it.
                reader.close();
                return;
            } catch (Exception e) {
                // The hymns already read are shown, but the file is not saved over.
                loadFailed = true;
                try {

                    // The stream is null here if openRead itself failed.
                    if (stream != null)
                        stream.close();

                } catch (Exception e2) {

                    /*
					 * Unable to close. This really shouldn't happen, bashing the
					 * code will not help.
					 */
                }
            }
        }
    }

    /* Button Listeners */

    public void OnCancel(View v) {
        finish();
    }

    /**
     * Opens the hymn's URL in whatever app can view it; any exception, such as having no app for
     * the URL, ends in the not-found toast.
     */
    public void OnGo(View v) {
        try {
            int pos = (Integer) v.getTag();
            // The tag is a position in the (possibly filtered) adapter
            HymnLink hymn = adapter.getItem(pos);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hymn.getUrl())));
        } catch (Exception e) {
            Toast.makeText(BibleBookmarkApplication.getAppContext(), R.string.hymn_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the dialog with the URL and title fields filled from the arguments; saving always
     * adds a new hymn, both from the add button and from an incoming share.
     */
    public void showHymnEditDialog(final String title, final String url) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

		/*
         * Get the layout view
		 */
        LayoutInflater factory = getLayoutInflater();
        View newHymn = factory.inflate(R.layout.hymn_url_layout, null);
        final EditText urlEditField = newHymn.findViewById(R.id.et_url);
        titleField = newHymn.findViewById(R.id.et_title);

        ImageView refresh = newHymn.findViewById(R.id.ib_refresh_hymn_title);

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = urlEditField.getText().toString();
                if(url != null && !url.equals("")) {
                    // The fetched result comes back through onTitleUpdate or onWarning, with
                    // position 0.
                    new TitleFetchTask(0, v.getContext(), HymnsActivity.this).execute(url);
                }
            }
        });

        urlEditField.setText(url);
        titleField.setText(title);

        alert.setView(newHymn);
        alert.setIcon(R.drawable.ic_hymns);
        alert.setTitle(R.string.add_hymn);

        alert.setPositiveButton(R.string.save_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String url = urlEditField.getText().toString();
                // Commas are removed so the saved line still splits at the end of the title when
                // read back.
                String title = titleField.getText().toString().replace(",", "");

                // Trimming is only used for this check; the URL and title are stored untrimmed.
                if (!url.trim().equals("") && !title.trim().equals("")) {
                    HymnLink h = new HymnLink(title, url);
                    hymns.add(h);
                    sortAndSelect(title);
                }

            }
        });

        // Cancel and back-press both end the activity in action mode, since it exists only for
        // this dialog; otherwise the list just stays as it is.
        alert.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                if (action != null)
                    finish();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (action != null)
                    finish();

            }
        });

        final AlertDialog dialog = alert.create();

        /* Enable the buttons only when both fields are filled */
        final TextWatcher simpleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher runs only after an edit, so when the dialog opens, both buttons
                // start enabled even if a field is empty.
                String url1 = urlEditField.getText().toString().trim();
                String title1 = titleField.getText().toString().trim();

                if (url1.equals("") || title1.equals("")) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                }
            }
        };

        // One watcher serves both fields, so editing either one rechecks both.
        urlEditField.addTextChangedListener(simpleTextWatcher);
        titleField.addTextChangedListener(simpleTextWatcher);

        dialog.show();

    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.app.Activity#attachBaseContext(android.content.Context)
	 */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Override locale
        super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(newBase));
    }

    /**
     * Shares the hymn at the shown-list position through the system chooser as plain text, with
     * the title and URL on separate lines; any error appears as a toast.
     */
    @Override
    public void onSaveAsNew(int pos, String url, String title) {
        try {

            HymnLink h = adapter.getItem(pos);

            // Share the link as text and URL
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, (h.getTitle()) + AppUtils.lineSeparator + h.getUrl());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

        } catch (Exception e) {
            Toast.makeText(BibleBookmarkApplication.getAppContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveEdit(int pos, String url, String title) {
        // Commas are stripped for the same file-format reason as in the dialog's save button.
        title = title.replace(",", "");

        // The adapter item is the same object held in hymns, so changing it updates the full list
        // before sortAndSelect re-sorts it.
        HymnLink h = adapter.getItem(pos);
        h.setUrl(url);
        h.setTitle(title);
        sortAndSelect(title);
    }

    @Override
    public void onWarning(int position) {
        Toast.makeText(BibleBookmarkApplication.getAppContext(), R.string.url_does_not_contain_title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTitleUpdate(int position, String title) {

        // A null title leaves the field unchanged; otherwise commas are stripped before the
        // dialog's title box is filled.
        if(title != null) {
            title = title.replace(",", "");
            titleField.setText(title);
        }

    }

    @Override
    public void onRemove(int pos) {
        // pos is a position in the (possibly filtered) adapter
        HymnLink h = adapter.getItem(pos);
        // The hymn is removed by object from both lists, because its positions in hymns and in a
        // filtered adapter can differ.
        hymns.remove(h);
        adapter.remove(h);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    public void onAdd(View view) {
        showHymnEditDialog("", "");
    }

    /**
     * The content view is chosen later, in onStart, from the intent; requestWindowFeature must run
     * before any content view is set, which this order keeps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            BibleRepository.init(this);

            // Disable title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception e) {
            // Show a dialog for any errors.
            (dialog = AppUtils.createErrorDialog(this, e)).show();
        }

    }

    /**
     * Writes every hymn as one "title,url" line through AtomicFile, so a failed write leaves the
     * previous file in place, then stores the first visible row for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();


        FileOutputStream stream = null;
        OutputStreamWriter output;
        BufferedWriter writer;

        File hymns_list = new File(BibleRepository.getProfileDir(), "hymns.list");
        AtomicFile fileHelper = new AtomicFile(hymns_list);

        // A list that failed to load is not written, so the file keeps the hymns not read.
        if (!loadFailed) try {
            stream = fileHelper.startWrite();
            output = new OutputStreamWriter(stream, "UTF-8");
            writer = new BufferedWriter(output);

            for (HymnLink h : hymns) {

                // Write the link out curtesy BufferedWriter!
                writer.write(h.getTitle() + "," + h.getUrl() + AppUtils.lineSeparator);

            }
            writer.flush();
            // finishWrite makes the new file current; failWrite below discards it and keeps the
            // old one.
            fileHelper.finishWrite(stream);

        } catch (Exception e) {
            // Writing failed, roll back
            fileHelper.failWrite(stream);
        }

        // In action mode there is no list view, so no scroll position is saved.
        if (listView != null) {
            int index = listView.getFirstVisiblePosition();
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putInt("FirstIndex", index);
            editor.commit();
        }
    }

    /**
     * Restores the scroll position saved by onPause, where -1 means none was saved. It runs after
     * onStart has just reloaded hymns, so the adapter is refilled from that fresh list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            int index = getPreferences(MODE_PRIVATE).getInt("FirstIndex", -1);
            // A null action also means the adapter and list view exist.
            if (index >= 0 && action == null) {
                adapter.replaceItems(hymns);
                listView.setSelectionFromTop(index, 0);
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(index, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh list on every start, so nothing from the previous session remains except what
        // the file holds.
        hymns = new ArrayList<HymnLink>();
        loadHymns();
        Collections.sort(hymns);

        Intent intent = getIntent();
        // An intent with any action, including a share, selects the add-only mode.
        if (intent != null && intent.getAction() != null) {

            setContentView(R.layout.hymn_list_blank);

            action = intent.getAction();

            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            CharSequence extraText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);

            String url = "";
            if(extraText != null) {
                url = extraText.toString();
                // Keeps the text from the first "http" to the end, so "Listen: http..." becomes
                // the part starting at "http"; text without "http" gives an empty URL.
                int idx = url.indexOf("http");
                if(idx >= 0) {
                    url = url.substring(idx);
                } else {
                    url = "";
                }
            }

            // A missing subject becomes an empty title.
            if(subject == null) {
                subject = "";
            }

            showHymnEditDialog(subject, url);

        } else {

            setContentView(R.layout.hymn_list);
            // Keeps the keyboard hidden at start even though the search box is on screen.
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            listView = findViewById(android.R.id.list);
            listView.requestFocus();

            // The adapter needs its own list because filtering clears and refills it; handing it
            // hymns itself would empty the full list.
            ArrayList<HymnLink> copied = new ArrayList<HymnLink>();
            copied.addAll(hymns);
            adapter = new HymnAdapter(getApplicationContext(), R.layout.hymn_list_item, copied);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The item is read from the shown adapter, so pos is the same shown-list
                    // position that the callbacks later pass to adapter.getItem.
                    HymnLink hymnToDisplay = (HymnLink) parent.getAdapter().getItem(pos);
                    HymnLinkDialogFragment.newInstance(pos, hymnToDisplay.getUrl(), hymnToDisplay.getTitle()).show(getSupportFragmentManager(), "dialog");
                }
            });

            EditText searchText = findViewById(R.id.et_search_hymns);
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change rebuilds the shown list from hymns: all of it for empty text,
                    // otherwise titles containing the text, ignoring case under the default
                    // locale, so "grace" matches "Amazing Grace".
                    filter = s.toString();
                    if (filter.equals("")) {
                        adapter.clear();
                        for (HymnLink item : hymns) {
                            adapter.add(item);
                        }
                    } else {
                        adapter.clear();
                        for (HymnLink item : hymns) {
                            if (item.getTitle().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()))) {
                                adapter.add(item);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }

    }

}
