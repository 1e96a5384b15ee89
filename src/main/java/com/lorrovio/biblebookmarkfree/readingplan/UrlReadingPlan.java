/*
 * Reading plan whose action opens a URL, labelled with the launch-URL icon; launchAction chooses
 * between launching a fixed app package and opening a web page for the language.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.content.Context;

import com.lorrovio.biblebookmarkfree.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class UrlReadingPlan extends ReadingPlan {

	public UrlReadingPlan(File directory, String fileName) throws IOException {
		super(directory, fileName);
		setActionType(ActionType.URL);
	}

	@Override
	protected int getLabelResId() {
		return R.drawable.reading_plan_icon_launchurl;  
	}

	@Override
	public void launchAction(Context context, String languageCode, Date date) { 
		
		// odb.org
		String url = "http://odb.org/";
		boolean bUseRbcApp = true;
		// The codes listed here, and any code not matched below, keep bUseRbcApp true and launch
		// the package; only pl, ru and vi switch to their own web page.
		if (    languageCode.equals("en") ||
				languageCode.equals("zh-rTW") ||
				languageCode.equals("zh-rCN") ||
				languageCode.equals("ja") ||
				languageCode.equals("pt") ||
				languageCode.equals("es") ||
				languageCode.equals("id") ||
				languageCode.equals("th")){
			bUseRbcApp = true;
		} else if (languageCode.equals("pl")){
			bUseRbcApp = false;
			url = "http://codziennychleb.org/";
		} else if (languageCode.equals("ru")){
			bUseRbcApp = false;
			url = "http://russian-odb.org/";
		} else if (languageCode.equals("vi")){
			bUseRbcApp = false;
			url = "http://vietnamese-odb.org/";
		}
		
		if (bUseRbcApp){
			String etimmePackageName = "org.rbc.odb";
			launchPackage(context,etimmePackageName);
		} else {
			openUrl(context,url);
		}
	}
}
