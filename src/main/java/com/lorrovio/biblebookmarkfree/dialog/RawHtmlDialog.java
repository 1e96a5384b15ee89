/*
 * Builds an alert dialog that shows a raw HTML resource in a WebView. readRawHtml reads the
 * resource as UTF-8, trims each line and rejoins the lines with the app's line separator; on an
 * IOException it reports the error and returns whatever was read. createDialog loads that text
 * with a drawable-resource base URL and wraps the view in a cancelable themed dialog with one OK
 * button.
 */
package com.lorrovio.biblebookmarkfree.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawHtmlDialog {
	private final Context context;

	public RawHtmlDialog(Context context) {
		this.context = context;
	}

	private String readRawHtml(int resourceId) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = context.getResources().openRawResource(resourceId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				sb.append(line + AppUtils.lineSeparator);
			}
			reader.close();
			is.close();

		} catch (IOException e) {
			AppUtils.reportException(e);
		}
		return sb.toString();
	}

	public AlertDialog createDialog(int resourceId) {
		WebView wv = new WebView(context);

		wv.setBackgroundColor(Color.WHITE);
		String htmlString = readRawHtml(resourceId);

		// The base URL lets relative image paths in the HTML resolve to the app's drawable
		// resources.
		wv.loadDataWithBaseURL(
				"file:///android_res/drawable/",
				htmlString,
				"text/html",
				"UTF-8",
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
		builder.setView(wv);
		builder.setCancelable(true);
		builder.setPositiveButton(context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});

		return builder.create();
	}
}
