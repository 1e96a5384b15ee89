/*
 * FragmentActivity base that dismisses any dialog a subclass stored in the dialog field when
 * paused.
 */
package com.lorrovio.biblebookmarkfree;

import androidx.appcompat.app.AlertDialog;

public class BaseFragment extends androidx.fragment.app.FragmentActivity {
	protected AlertDialog dialog = null;
	
    @Override
    protected void onPause() {
        super.onPause();
        if(dialog != null)
        	dialog.dismiss();
    }    
}
