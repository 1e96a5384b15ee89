/*
 * Shows the 66 books by full name in two groups of 39 and 27 rows. Every row TextView is built
 * once in the constructor and then reused. getChildView looks rows up by
 * groupPosition*39+childPosition, so the second group maps to indices 39–65. Each row carries its
 * BookEntry as tag and the shared click listener, and the row whose key matches bookKey ignoring
 * case is tinted YellowGreen. The two headers are created lazily and cached.
 */
package com.lorrovio.biblebookmarkfree.book;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.BookEntry;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;

class ListBookAdapter extends BaseExpandableListAdapter {
	private Context context;
	private SparseArray<TextView> buttons = new SparseArray<>();
	private TextView firstHeader;
	private TextView secondHeader;
	private View.OnClickListener clickListener;

	public ListBookAdapter(Context context, View.OnClickListener clickListener, String bookKey) {
		super();
		this.context = context;
		this.clickListener = clickListener;

		// Rows use the theme's child left padding, while headers use the item left padding.
		int paddingLeft = resolveDimension(android.R.attr.expandableListPreferredChildPaddingLeft);

		// All rows are built up front, so text and highlight stay fixed for the adapter's
		// lifetime. Showing a different current book takes a new adapter, which BookActivity
		// creates on each view switch.
		for (int i = 0; i < 66; i++) {
			BookEntry bookEntry = BibleRepository.getCurrentBible().getBookNames().getBookByIndex(i);

			TextView tvBookTitle = new TextView(this.context);
			tvBookTitle.setText(bookEntry.getName());
			tvBookTitle.setClickable(true);
			tvBookTitle.setOnClickListener(this.clickListener);
			tvBookTitle.setId(i);
			tvBookTitle.setTag(bookEntry);
			tvBookTitle.setPadding(paddingLeft, 0, 5, 0);
			tvBookTitle.setTextSize(23);

			if (bookEntry.getKey().equalsIgnoreCase(bookKey)) {
				tvBookTitle.setTextColor(this.context.getResources().getColor(R.color.YellowGreen));
			} else {
				tvBookTitle.setTextColor(Color.WHITE);
			}

			buttons.put(i, tvBookTitle);
		}
	}

	/**
	 * Resolves a theme dimension attribute to pixels, truncated to an int.
	 */
	private int resolveDimension(int res) {
		TypedValue tv = new TypedValue();
		this.context.getTheme().resolveAttribute(res, tv, true);
		return (int) tv.getDimension(this.context.getResources().getDisplayMetrics());
	}

	public String getChild(int groupPosition, int childPosition) {
		return "dummy";
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which stay stable because the rows never change.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Example: group 1 child 0 gives index 39, and group 0 child 38 gives index 38.
		// convertView is ignored, and the same instance comes back each time.
		return buttons.get(groupPosition * 39 + childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0)
			return 39;
		else
			return 27;
	}

	public Bookmark getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return 2;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int paddingLeft = resolveDimension(android.R.attr.expandableListPreferredItemPaddingLeft);

		if (groupPosition == 0) {
			// Built only on first request; later calls return the cached header.
			if (firstHeader == null) {
				firstHeader = new TextView(this.context);
				firstHeader.setText(BibleRepository.getBookCatalog().getOldTestamentName());
				firstHeader.setTextColor(this.context.getResources().getColor(R.color.YellowGreen));
				firstHeader.setWidth(AppUtils.dpToPixels(this.context, 20.0f));
				firstHeader.setPadding(paddingLeft, 5, 0, 5);
				firstHeader.setTextSize(25);
			}
			return firstHeader;
		} else {
			if (secondHeader == null) {
				secondHeader = new TextView(this.context);
				secondHeader.setText(BibleRepository.getBookCatalog().getNewTestamentName());
				secondHeader.setTextColor(this.context.getResources().getColor(R.color.YellowGreen));
				secondHeader.setWidth(AppUtils.dpToPixels(this.context, 20.0f));
				secondHeader.setPadding(paddingLeft, 5, 0, 5);
				secondHeader.setTextSize(25);
			}
			return secondHeader;
		}
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
