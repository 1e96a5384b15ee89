/*
 * Lays the 66 books out as rows of fixed-size buttons under two headers, with group 0 holding book
 * indices 0–38 and group 1 holding 39–65. For the four standard screen size classes, the column
 * count depends only on which screen dimension is larger. Button width is the first screen
 * dimension divided by the column count, and height is two thirds of that width. Each getChildView
 * call builds a fresh row; every button is tagged with its BookEntry and wired to the shared
 * listener, and the current book is tinted YellowGreen.
 */
package com.lorrovio.biblebookmarkfree.book;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.BookEntry;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;

class GridBookAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	private OnClickListener clickListener;
	private SparseArray<Button> buttons = new SparseArray<>(66);
	private int columns;
	private int buttonWidth;
	private int buttonHeight;
	private int textSize;
	private TextView firstHeader;
	private TextView secondHeader;
	private String bookKey;

	public GridBookAdapter(Activity activity, OnClickListener clickListener, String bookKey) {
		super();

		this.activity = activity;
		this.clickListener = clickListener;

		int[] screenSize = AppUtils.getScreenSize(activity);

		int screenSizeType = AppUtils.getScreenLayout(this.activity);
		switch (screenSizeType) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				// A first dimension smaller than the second gives 6 columns, otherwise 10. Both
				// size branches choose the same way.
				if (screenSize[0] < screenSize[1]) {
					this.columns = 6;
				} else {
					this.columns = 10;
				}
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				if (screenSize[0] < screenSize[1]) {
					this.columns = 6;
				} else {
					this.columns = 10;
				}
				break;
			default:
		}

		this.buttonWidth = screenSize[0] / this.columns;
		// Example: a first dimension of 1080 with 6 columns gives buttons 180 wide and 180*2/3 =
		// 120 high.
		this.buttonHeight = this.buttonWidth * 2 / 3;
		// The Bible whose short name is "ja" gets smaller button text.
		if (BibleRepository.getCurrentBible().getShortName().equals("ja")) {
			textSize = 12;
		} else {
			textSize = 16;
		}

		this.bookKey = bookKey;
	}

	public String getChild(int groupPosition, int childPosition) {
		return "dummy";
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(activity);

		// Example: with 6 columns, group 1 child 2 starts at 2*6+39 = 51.
		int pos = childPosition * this.columns;
		if (groupPosition == 1) {
			pos += 39;
		}
		// Earlier rows take exactly columns buttons, and the last row stops at its group's end.
		// Example: with 6 columns, group 0's last row (child 6) starts at 36 and holds books
		// 36–38, three buttons.
		int maxPos = isLastChild ? (groupPosition == 0 ? 39 : 66) : pos + columns;
		for (int i = pos; i < maxPos; i++) {
			BookEntry bookEntry = BibleRepository.getCurrentBible().getBookNames().getBookByIndex(i);

			Button button = new Button(activity);
			button.setText(bookEntry.getShortName());
			button.setPadding(0, 0, 0, 0);
			button.setBackgroundResource(R.drawable.bookitemstatebutton);
			button.setTextSize(textSize);
			button.setOnClickListener(clickListener);
			// The id is the book index, 0–65.
			button.setId(i);
			button.setTag(bookEntry);

			buttons.put(i, button);

			// The match ignores case, and a null bookKey highlights nothing.
			if (bookEntry.getKey().equalsIgnoreCase(bookKey)) {
				button.setTextColor(activity.getResources().getColor(R.color.YellowGreen));
			} else {
				button.setTextColor(Color.WHITE);
			}

			layout.addView(button, buttonWidth, buttonHeight);
		}

		return layout;
	}

	public int getChildrenCount(int groupPosition) {
		// Example: with 6 columns, 39/6 = 6.5 rounds up to 7 rows, and 27/6 = 4.5 rounds up to 5.
		if (groupPosition == 0)
			return (int) Math.ceil(39.0f / this.columns);
		else
			return (int) Math.ceil(27.0f / this.columns);
	}

	public Bookmark getGroup(int groupPosition) {
		// Groups carry no data object.
		return null;
	}

	public int getGroupCount() {
		return 2;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TypedValue tv = new TypedValue();

		// Resolves the theme's preferred left padding for expandable list items, in pixels.
		activity.getTheme().resolveAttribute(android.R.attr.expandableListPreferredItemPaddingLeft, tv, true);
		int paddingLeft = (int) tv.getDimension(activity.getResources().getDisplayMetrics());

		if (groupPosition == 0) {
			// The header is built on first request and then reused, so its text stays as it was
			// first set.
			if (firstHeader == null) {
				firstHeader = new TextView(activity);
				firstHeader.setText(BibleRepository.getBookCatalog().getOldTestamentName());
				firstHeader.setTextSize(25);
				firstHeader.setTextColor(activity.getResources().getColor(R.color.YellowGreen));
				firstHeader.setPadding(paddingLeft, 5, 0, 5);
			}
			return firstHeader;
		} else {
			if (secondHeader == null) {
				secondHeader = new TextView(activity);
				secondHeader.setText(BibleRepository.getBookCatalog().getNewTestamentName());
				secondHeader.setTextSize(25);
				secondHeader.setTextColor(activity.getResources().getColor(R.color.YellowGreen));
				secondHeader.setPadding(paddingLeft, 5, 0, 5);
			}
			return secondHeader;
		}
	}

	public boolean hasStableIds() {
		// Every id returned is 0, so ids are not stable.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
