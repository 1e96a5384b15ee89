/*
 * Lists the Bible modules that can be downloaded, grouped by language, and lets the user install,
 * update or remove them. onCreate starts a DownloadTask that fills the shared items list from the
 * remote list. BookListAdapter groups those items for the expandable list, and refreshList pushes
 * the list into the adapter whenever a task or a removal changes it. Tapping a module opens a
 * dialog chosen by the item's installed and update flags, and that dialog either starts another
 * DownloadTask or leads to the remove confirmation. Only the latest task is kept, and onPause
 * cancels it and closes its progress dialog.
 */
package com.lorrovio.biblebookmarkfree.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class BibleDownloadActivity extends BaseActivity {
    /**
     * Owned here, but DownloadTask clears and refills it through getItems and marks items
     * installed, and the adapter reads it in refreshList.
     */
    private ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
    private ExpandableListView listView;
    private BookListAdapter adapter;
    /**
     * Replaced each time a download starts, so onPause can reach only the most recent task.
     */
    private DownloadTask downloadTask;
    
    /**
     * Confirms removal of an installed module. On yes, the Book registered under the item's key is
     * deleted if there is one. Even without one, the item is marked not installed, the list is
     * redrawn and a toast names the removed title.
     */
    private void showRemoveDialog(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppThemeAlertDialog));
        builder.setTitle(item.title);
        builder.setMessage(R.string.bible_download_prompt);
        builder.setPositiveButton(R.string.yes_button_caption, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Book book = BibleRepository.downloadedBibles.get(item.key);
                if (book != null) {
                    book.delete();
                }
                item.installed = false;
                refreshList();
                String removeSuccess = getResources().getString(R.string.bible_download_remove_success, item.title);
                Toast toast = Toast.makeText(getApplicationContext(), removeSuccess, Toast.LENGTH_SHORT);
                toast.show();
            }

        });
        builder.setNegativeButton(R.string.no_button_caption, null);
        // The shown dialog is kept in the inherited dialog field.
        dialog = builder.show();
    }

    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    /**
     * Re-groups the whole item list each time, because setItems rebuilds the adapter's groups from
     * scratch.
     */
    public void refreshList() {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            BibleRepository.init(this);
            // Analytics setup sits inside the same try, so a failure there also shows the error
            // dialog and stops setup.
            FirebaseAnalytics.getInstance(this);
        } catch (Exception error) {
            dialog = AppUtils.createErrorDialog(this, error);
            dialog.show();
            return;
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bibledownload);
        // The list download starts before the adapter exists. This works because onPostExecute,
        // which calls refreshList, runs on the main thread only after onCreate has returned and
        // the adapter is set.
        downloadTask = new DownloadTask(this, DownloadTask.DownloadType.DownloadList, null);
        downloadTask.execute();
        
        listView = (ExpandableListView) findViewById(android.R.id.list);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions go through the adapter's group order, so the item matches the row
                // that was drawn.
                final DownloadItem item = adapter.getDownloadItem(groupPosition, childPosition);
                System.out.println(item.toString());
                // Not installed: the only offer is to download it as a new module.
                if (item.installed == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BibleDownloadActivity.this, R.style.AppThemeAlertDialog));
                    builder.setTitle(item.title);
                    builder.setMessage(R.string.bible_download_not_installed_prompt);
                    builder.setPositiveButton(R.string.yes_button_caption, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadTask = new DownloadTask(BibleDownloadActivity.this, DownloadTask.DownloadType.DownloadNew, item);
                            downloadTask.execute();
                        }

                    });
                    builder.setNegativeButton(R.string.no_button_caption, null);
                    dialog = builder.show();
                } else {
                    // Installed, and the list carries a different date: offer to download the
                    // update, to remove the module, or to cancel.
                    if (item.updateAvailable) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BibleDownloadActivity.this, R.style.AppThemeAlertDialog));
                        builder.setTitle(item.title);
                        builder.setMessage(R.string.bible_download_installed_prompt);
                        builder.setPositiveButton(R.string.download_button_caption, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadTask = new DownloadTask(BibleDownloadActivity.this, DownloadTask.DownloadType.DownloadUpdate, item);
                                downloadTask.execute();
                            }

                        });
                        builder.setNeutralButton(R.string.remove_button_caption, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Bible currently in use, matched by bible name, cannot be
                                // removed; a toast refuses and no confirmation appears.
                                if (item.bibleName.equals(BibleRepository.getCurrentBibleName())) {
                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.bible_download_remove_fail, Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    BibleDownloadActivity.this.showRemoveDialog(item);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_button_caption, null);
                        dialog = builder.show();
                    } else {
                        // Installed and up to date: offer only to remove it or to cancel.
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BibleDownloadActivity.this, R.style.AppThemeAlertDialog));
                        builder.setTitle(item.title);
                        builder.setMessage(R.string.bible_download_installed_prompt);
                        builder.setPositiveButton(R.string.remove_button_caption, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (item.bibleName.equals(BibleRepository.getCurrentBibleName())) {
                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.bible_download_remove_fail, Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    BibleDownloadActivity.this.showRemoveDialog(item);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_button_caption, null);
                        dialog = builder.show();
                    }
                }
                // Returning true marks every child click as handled.
                return true;
            }
            
        });
        
    }

    public void onOK(View v) {
        finish();
    }
    
    @Override
    protected void onPause() {
        // Cancelling only sets a flag that the task checks between read chunks, so the transfer
        // stops at its next chunk. Closing the progress dialog here keeps it from outliving the
        // paused screen.
        if (downloadTask != null) {
            downloadTask.requestCancel();
        }
        if (downloadTask != null) {
            downloadTask.dismissProgress();
        }
        super.onPause();
    }
    
}
