/*
 * Runs one of three background jobs for the download screen: fetching the module list, installing
 * a new module, or updating one. The constructor fixes the mode and item. onPreExecute shows a
 * cancellable progress dialog, doInBackground dispatches on the mode, and onPostExecute closes the
 * dialog, refreshes the activity's list and shows a toast. The list job and both module jobs go
 * through downloadFile, which copies a URL to a file in 1024-byte chunks and stops when it sees
 * the flag set by requestCancel. The list job rewrites the activity's shared items list, and the
 * module jobs register the new Book in BibleRepository.downloadedBibles.
 */
package com.lorrovio.biblebookmarkfree.download;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.util.ZipExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private BibleDownloadActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Set on the UI thread by requestCancel and read by the background copy loop; it also
     * suppresses the failure toast.
     */
    private boolean cancelled = false;
    private DownloadType mode;
    /**
     * Null in list mode; the module modes read its key, url and title.
     */
    private DownloadItem item;
    
    public DownloadTask(BibleDownloadActivity activity, DownloadType mode, DownloadItem item) {
        this.activity = activity;
        this.mode = mode;
        this.item = item;
    }

    private void deleteFile(File f) {
        try {
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception error) {
        }
    }
    
    /**
     * True only when the name has no directory part: "kjv.zip" passes, but "x/kjv.zip" has getName
     * "kjv.zip" and fails, so the zip always lands directly in the Bibles directory.
     */
    private boolean isPlainFileName(String name) {
        return name != null && name.equals(new File(name).getName());
    }
    
    /**
     * Downloads item.url to <key>.zip in the Bibles directory, unpacks it there, and succeeds only
     * if <key>.txt and <key>.idx both exist afterwards; key "abc" needs abc.txt and abc.idx. On
     * success the item is marked installed with no update, a Book over those two files replaces
     * any entry under the key, and the display list is saved. The zip is removed before the
     * download and in the finally, so it never remains after success, failure or cancel.
     */
    private Boolean downloadModule(boolean isNew) {
        String bibleUrl = item.url;
        String zipFileName = item.key + ".zip";
        if (!isPlainFileName(zipFileName)) {
            return false;
        }
        String textFileName = zipFileName.replace(".zip", ".txt");
        String indexFileName = zipFileName.replace(".zip", ".idx");
        File zipFile = new File(BibleRepository.getBiblesDir(), zipFileName); 
        
        try {
            deleteFile(zipFile);
            if (downloadFile(bibleUrl, zipFile.toString()) == false) {
                return false;
            }
            
            ZipExtractor zipExtractor = new ZipExtractor();
            if (!zipExtractor.extractFromPath(zipFile.toString(), BibleRepository.getBiblesDir())) {
                return false;
            }
            File textFile = new File(BibleRepository.getBiblesDir(), textFileName);
            File indexFile = new File(BibleRepository.getBiblesDir(), indexFileName);
            if (textFile.exists() && indexFile.exists()) {
                if (isNew) {
                    item.installed = true;
                    item.updateAvailable = false;
                    Book book = new Book(textFile, indexFile);
                    BibleRepository.downloadedBibles.put(item.key, book);
                } else {
                    item.installed = true;
                    item.updateAvailable = false;
                    Book book = new Book(textFile, indexFile);
                    BibleRepository.downloadedBibles.put(item.key, book);
                }
                SettingsUtil.setDisplayBibles(BibleRepository.bibleList);
                return true;
            } else {
                return false;
            }
        } catch (Exception error) {
            return false;
        } finally {
            deleteFile(zipFile);
        }
    }
    
    /**
     * Downloads the list into the cache and parses each non-blank "|" line: fields 1 to 6 are
     * group, bible name, title, url, date and key, and field 0 is ignored. The activity's items
     * are cleared before parsing starts. A line with fewer than seven fields throws, and the
     * method returns false, leaving the items parsed before that line in the shared list.
     */
    private Boolean loadList() {
        String listFilePath = getListFilePath();
        BufferedReader br = null;
        try {
            if (downloadFile(BibleRepository.dropboxBibleListUrl, listFilePath)) {
                FileInputStream fstream = new FileInputStream(listFilePath);
                InputStreamReader in = new InputStreamReader(fstream, "UTF-8");
                br = new BufferedReader(in);
                String strLine;
                ArrayList<DownloadItem> items = activity.getItems();
                items.clear();
                
                while ((strLine = br.readLine()) != null) {
                    if (strLine.trim().equals("")) {
                        continue;
                    }
                    String[] parts = strLine.split("\\|");
                    DownloadItem item = new DownloadItem();
                    item.group = parts[1];
                    item.bibleName = parts[2];
                    item.title = parts[3];
                    item.url = parts[4];
                    String date = parts[5];
                    item.key = parts[6];
                    
                    // The assignment inside the condition sets installed to whether the key is
                    // already downloaded. An installed item is flagged for update when the list
                    // date differs from its Book's date, ignoring case.
                    if (item.installed = BibleRepository.downloadedBibles.containsKey(item.key)) {
                        item.updateAvailable = !date.equalsIgnoreCase(BibleRepository.downloadedBibles.get(item.key).getDate());
                    } else {
                        item.updateAvailable = false;
                    }
                    items.add(item);
                }

                // Close the input stream
                br.close();
                
                return true;
            } else {
                return false;
            }
        } catch (Exception error) {
            error.printStackTrace();
            return false;
        } finally {
            try {
                if (br != null) br.close();
            } catch (Exception ignored) {
            }
            // The cached list file is removed whether or not parsing succeeded.
            deleteFile(new File(listFilePath));
        }
    }
    
    /**
     * Removes any leftover copy and returns the path of bible_list.txt in the app's cache
     * directory.
     */
    private String getListFilePath() {
        File f = new File(activity.getCacheDir(), "bible_list.txt");
        if (f.exists()) {
            f.delete();
        }
        return f.getPath();
    }
    
    /**
     * Returns false on any exception or on cancel. A cancelled copy leaves a partial destination
     * file behind, which is why both callers delete their file in a finally.
     */
    private boolean downloadFile(String url, String destination) {
        InputStream input = null;
        OutputStream output = null;
        try {
            publishProgress(1);
            URL download = new URL(url);
            download.openConnection();
            input = download.openStream();
            output = new FileOutputStream(destination);
            try {
                byte data[] = new byte[1024];
                int cnt;
                while ((cnt = input.read(data, 0, 1024)) >= 0) {
                    // Checked after each read, so a cancel takes effect once the current blocking
                    // read returns, within one 1024-byte chunk.
                    if (cancelled) {
                        return false;
                    }
                    output.write(data, 0, cnt);
                }
            } finally {
                try {
                    output.close();
                } catch (Exception error) {
                }
            }
            return true;
        } catch (Exception error) {
            System.out.println(error);
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception error) {
            }
        }
    }
    
    public void requestCancel() {
        cancelled = true;
    }
    
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        // The execute parameters are unused; the mode chosen in the constructor alone picks the
        // job.
        switch (mode) {
            case DownloadList:
                return loadList();
            case DownloadNew:
                return downloadModule(true);
            case DownloadUpdate:
                return downloadModule(false);
            default:
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgress();
        // A success refreshes the list in every mode; only the two module modes add a toast naming
        // the title.
        if (result) {
            activity.refreshList();
            switch (mode) {
                case DownloadNew: 
                {
                    String successMessage = activity.getResources().getString(R.string.bible_download_new_success, item.title);
                    Toast toast = Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                case DownloadUpdate: 
                {
                    String successMessage = activity.getResources().getString(R.string.bible_download_update_success, item.title);
                    Toast toast = Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                default:
                    break;
            }
        } else {
            // A user cancel ends with false but shows no toast; any other failure, in any mode,
            // shows the same list-failed message.
            if (!cancelled) {
                Toast toast = Toast.makeText(activity, R.string.bible_downloadlist_failed, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        String progressMessage;
        switch (mode) {
            case DownloadList:
                progressMessage = activity.getResources().getString(R.string.bible_downloadlist_progress);
                break;
            case DownloadNew:
            case DownloadUpdate:
                progressMessage = activity.getResources().getString(R.string.bible_download_progress, item.title);
                break;
            default:
                progressMessage = "Please Wait";
                break;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        // Back cancels the dialog, which raises the cancel flag and dismisses it; touching outside
        // the dialog does nothing.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                requestCancel();
                dismissProgress();
            }

        });
        progressDialog.show();
    }
    
    public enum DownloadType {
        DownloadList,
        DownloadNew,
        DownloadUpdate
    }
    
}
