/*
 * Base for this app's activities: passes the base context through
 * LocaleContextWrapper.wrapWithSavedLocale and dismisses any dialog a subclass stored in dialog
 * when paused.
 */
package com.lorrovio.biblebookmarkfree;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;

public class BaseActivity extends Activity {
	protected AlertDialog dialog = null;
	
    @Override    
    protected void attachBaseContext(Context base) {    
        super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(base));    
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Subclasses assign dialog when they show one, so a shown dialog does not stay up after
        // the activity pauses.
        if(dialog != null)
        	dialog.dismiss();
    }    
}
