/*
 * Fetches a page title off the main thread and delivers it to a HymnDialogCallback, with a
 * non-cancelable progress dialog shown meanwhile. onPreExecute opens the dialog, and
 * doInBackground picks the YouTube or the generic fetcher by URL prefix. onPostExecute dismisses
 * the dialog and calls onWarning or onTitleUpdate with the stored position.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class TitleFetchTask extends AsyncTask<String, Integer, String> {

	int position = 0;
	Context context = null;
	boolean succeeded = false;
	HymnDialogCallback listener = null;
	private ProgressDialog _progressDialog;

	public TitleFetchTask(int position, Context context, HymnDialogCallback listener) {
		this.position = position;
		this.listener = listener;
		this.context = context;
	}

	private void dismissProgress()
	{
		if ((_progressDialog != null) && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	
	@Override
	protected String doInBackground(String... url) {
		String pageTitle = null;

		try {
			String pageUrl = url[0];
			// The prefix match is case-sensitive; any other YouTube host goes to the page fetcher.
			if (pageUrl.startsWith("http://www.youtube.com") ||
				pageUrl.startsWith("https://www.youtube.com") ||	
				pageUrl.startsWith("http://youtu.be") ||
				pageUrl.startsWith("https://youtu.be")) {
				pageTitle = YoutubeTitleFetcher.fetchYoutubeTitle(pageUrl);
			}
			else {
				pageTitle = PageTitleFetcher.fetchPageTitle(pageUrl);
			}
			// Both fetchers return null rather than throw, so a failed fetch still lands here and
			// onTitleUpdate receives null.
			succeeded = true;
		}
		catch (Throwable e)
		{	
			// succeeded stays false so the listener gets a warning.
		}
		return pageTitle;
	}

	@Override
	protected void onPostExecute(String pageTitle) {
		dismissProgress();
		if (succeeded == false) {
			listener.onWarning(position);
		}
		else {
			listener.onTitleUpdate(position, pageTitle);
		}
	}

	@Override
	protected void onPreExecute() {
		_progressDialog = new ProgressDialog(context);
		_progressDialog.setMessage("Please Wait");
		_progressDialog.setCancelable(false);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.show();
	}
}
