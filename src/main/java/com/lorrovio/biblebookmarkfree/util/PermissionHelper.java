/*
 * Wraps runtime permission checks and requests for an activity. requestPermissions asks only when
 * something is missing, and the activity's permission callback passes the answer to
 * onRequestPermissionsResult. That method reports the outcome and may show a rationale dialog
 * whose OK button requests again.
 */
package com.lorrovio.biblebookmarkfree.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorrovio.biblebookmarkfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

  private static boolean allGranted(HashMap<String, Integer> results)
  {
    for (Map.Entry<String, Integer> e : results.entrySet())
    {
      if (e.getValue() != PackageManager.PERMISSION_GRANTED)
      {
        return false;
      }
    }

    return true;
  }

  public static boolean hasPermissions(Context context, String... permissions)
  {
    for (String permission : permissions)
    {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns 1 when every permission is granted, 0 when the rationale dialog was shown, and -1
   * otherwise, including when grantResults is empty.
   */
  public static int onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, String[] originalPermissions)
  {
    HashMap<String, Integer> results = new HashMap<>();

    // Each originally requested permission starts as granted, so one missing from the returned
    // arrays does not count as refused.
    for (String key : originalPermissions)
    {
      results.put(key, PackageManager.PERMISSION_GRANTED);
    }

    if (grantResults.length > 0)
    {
      for (int i = 0; i < permissions.length; ++i)
      {
        results.put(permissions[i], grantResults[i]);
      }

      if (allGranted(results))
      {
        return 1;
      }
      else if (shouldShowRationale(activity, originalPermissions))
      {
        // The dialog appears only when the system wants a rationale for every original permission;
        // otherwise the method falls through to -1.
        showPermissionDialog(activity, requestCode, activity.getResources().getString(R.string.allow_permission), Manifest.permission.READ_EXTERNAL_STORAGE);

        return 0;
      }
    }

    return -1;
  }

  /**
   * Returns true when all permissions are already held; otherwise the request runs asynchronously
   * and false is returned.
   */
  public static boolean requestPermissions(Activity activity, int requestCode, String... permissions)
  {
	  if (!hasPermissions(activity, permissions))
	  {
	    ActivityCompat.requestPermissions(activity, permissions, requestCode);
	    return false;
	  }
	  else
	  {
	  	return true;
	  }
  }

  private static boolean shouldShowRationale(Activity activity, String[] permissions)
  {
    boolean result = true;

    for (String permission : permissions)
    {
    // Starting at true means an empty array counts as needing a rationale.
    result = result && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    return result;
  }

  private static void showPermissionDialog(final Activity activity, final int rc, String message, final String... permissions)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Collect permissions not yet granted
        ArrayList<String> temp = new ArrayList<>();

        for (String permission : permissions)
        {
          if (!hasPermissions(activity, permission))
          {
            temp.add(permission);
          }
        }

        // Permissions granted since the dialog opened are dropped; if none remain, hasPermissions
        // on the empty array is true and nothing is requested.
        String[] filtered = temp.toArray(new String[0]);

        // Request missing permissions
        if (!hasPermissions(activity, filtered))
        {
          requestPermissions(activity, rc, filtered);
        }
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
