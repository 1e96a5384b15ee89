/*
 * Supplies the drag image for a DragSortListView. When a drag starts, it copies the dragged row's
 * drawing into a bitmap shown by one reused ImageView. When the drag ends, it clears that image
 * and recycles the bitmap. Create and destroy must come in that order, because destroy recycles
 * the bitmap that create made.
 */
package com.lorrovio.biblebookmarkfree.dragsort;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

public class DragSortFloatViewManager implements DragSortListView.FloatViewManager {
	private ImageView floatView;
	private Bitmap floatBitmap;

	private ListView listView;

	private int backgroundColor = Color.WHITE;

	public DragSortFloatViewManager(ListView listView) {
		this.listView = listView;
	}

    @Override
    public void onDestroyFloatView(View floatView) {
        ImageView v = (ImageView) floatView;
		v.setImageDrawable(null);
		
		floatBitmap.recycle();
		floatBitmap = null;
    }

	@Override
	public View onCreateFloatView(int position) {
		// Turns the adapter position into a child index. Headers shift adapter positions and
		// children start at the first visible position, so a row that is off screen gives null.
		View v = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());

		if(v == null){
			return null;
		}
		v.setPressed(false);

		// Create a copy of the drawing cache so that it does not get recycled
		// by the framework when the list tries to clean up memory
		v.setDrawingCacheEnabled(true);
		floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		
		if(floatView == null){
			floatView = new ImageView(listView.getContext());
		}
		floatView.setBackgroundColor(backgroundColor);
		floatView.setPadding(0, 0, 0, 0);
		floatView.setImageBitmap(floatBitmap);
		floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

		return floatView;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

    public void setBackgroundColor(int color) {
		backgroundColor = color;
    }
}
