/*
 * Scrolls a ListView's content by dy pixels: from KitKat on with a two-second smooth scroll, and
 * on older versions by moving the first visible row dy pixels higher at once.
 */
package com.lorrovio.biblebookmarkfree.util;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

public class ListScrollHelper
{
	public static void smoothScrollListBy(ListView list, int dy)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			list.smoothScrollBy(dy, 2000);
		}
		else
		{
			// Shift the first visible row up by dy pixels

			final int firstVisibleItem = list.getFirstVisiblePosition();
			if (firstVisibleItem == ListView.INVALID_POSITION) return;

			final View topView = list.getChildAt(0);
			if (topView == null) return;

			list.setSelectionFromTop(firstVisibleItem, topView.getTop() - dy);
		}
	}
}
