/*
 * Downloads a zip archive from a URL into the bibles directory and unpacks it into a "Maps" folder
 * under the profile directory, while a blocking progress dialog is shown. onPreExecute builds and
 * shows the dialog on the UI thread. doInBackground then removes any earlier copy of the archive,
 * streams the download, empties or creates the Maps folder and extracts through ZipExtractor.
 * onPostExecute closes the dialog and shows a toast with the outcome. The result is true only when
 * both the download and the extraction succeed.
 */
package com.lorrovio.biblebookmarkfree.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorrovio.biblebookmarkfree.BibleRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MapDownloadTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Shared by onPreExecute, the cancel listener and dismissProgressDialog; it stays null until
	 * onPreExecute runs.
	 */
	private ProgressDialog progressDialog;
	String url;
	Context context;

	public MapDownloadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	/**
	 * Removal is best effort: any failure is swallowed, and the later FileOutputStream overwrites
	 * whatever is left.
	 */
	private void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Copies the URL's stream into outputFile in 1 KB chunks. It returns false if opening, reading
	 * or writing throws, and true otherwise.
	 */
	private boolean downloadFile(String url, String outputFile) {
		URL u;
		InputStream is = null;

		try {
			publishProgress(1);
			u = new URL(url);
			u.openConnection();
			is = u.openStream();

			byte[] buffer = new byte[1024];

			int length;

			OutputStream output = new FileOutputStream(outputFile);
			try {
				// read returns -1 at end of stream, which ends the loop; a zero-length read writes
				// nothing and the loop reads again.
				while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
					output.write(buffer, 0, length);
				}
			} finally {
				// The output is closed even when a read or write throws, and close errors are
				// ignored, so the outer catch sees the original failure and returns false.
				try {
					output.close();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			return false;
		} finally {
			// is stays null when the URL could not be opened, so only a stream that was really
			// opened gets closed.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		return true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = false;

		// The archive keeps the last path segment of the URL as its name, e.g. "files/maps.zip" is
		// saved as "maps.zip".
		String filename = new File(url).getName();

		File destination = new File(BibleRepository.getBiblesDir(), filename);
		try {
			deleteFile(destination);
			if (downloadFile(url, destination.toString())) {
				ZipExtractor extractor = new ZipExtractor();
				String targetDir = BibleRepository.getProfileDir() + "/Maps";
				File d = new File(targetDir);
				// reuse an existing Maps folder, otherwise create it
				if (d.exists())
					org.apache.commons.io.FileUtils.cleanDirectory(d);
				else
					d.mkdir();
				// Extraction goes into the emptied folder, so Maps holds only this archive's
				// entries; result stays false if extraction fails or any earlier step throws.
				if (extractor.extractTo(destination.toString(), d)) {
					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread whether or not the work succeeded, and tells the user which.
		dismissProgressDialog();
		if (result)
			Toast.makeText(context, "Maps donwloaded. Enjoy my friend ...", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, "Sorry my friend, some errors ... call me", Toast.LENGTH_LONG).show();
	}

	/**
	 * Skips the dismiss when the dialog was never created or is already closed.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please Wait");
		// Back and outside touches cannot close the dialog, so in normal use it stays up until
		// onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Only reached if the dialog is cancelled from code; it then dismisses the dialog through
		// the same guard.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		progressDialog.show();
	}
}
