package com.lorrovio.biblebookmarkfree;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.dragsort.DragSortFloatViewManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Chooses and orders the Bibles shown: a tap ticks a Bible, a long press drags it. The first one
 * ticked is the current Bible. OK or Back saves a changed choice and returns RESULT_ORDER_CHANGED;
 * the download button returns RESULT_DOWNLOAD.
 */
public class BibleOrderActivity extends BaseActivity {

	public static final int RESULT_ORDER_CHANGED = RESULT_FIRST_USER;
	public static final int RESULT_DOWNLOAD = RESULT_FIRST_USER + 1;

	private ArrayList<Book> books = new ArrayList<Book>();
	private ArrayAdapter<Book> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
		} catch (Exception e) {
			dialog = AppUtils.createErrorDialog(this, e);
			dialog.show();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bible_order);

		// The shown Bibles in their order, then the other downloaded ones.
		books.addAll(BibleRepository.bibleList);
		for (Book book : BibleRepository.downloadedBibles.values()) {
			if (!book.isSelected()) {
				books.add(book);
			}
		}

		adapter = new ArrayAdapter<Book>(this, android.R.layout.simple_list_item_multiple_choice, books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				view.setChecked(getItem(position).isSelected());
				return view;
			}
		};

		DragSortListView list = (DragSortListView) findViewById(R.id.bible_order_list);
		list.setAdapter(adapter);
		list.setFloatViewManager(new DragSortFloatViewManager(list));
		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				books.add(to, books.remove(from));
				adapter.notifyDataSetChanged();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Book book = books.get(position);
				book.setSelected(!book.isSelected());
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onOkClick(View v) {
		onBackPressed();
	}

	public void onDownloadClick(View v) {
		setResult(RESULT_DOWNLOAD);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			String before = shownKeys();
			SettingsUtil.setDisplayBibles(books);
			if (!before.equals(shownKeys())) {
				SettingsUtil.savePreferences(this);
				setResult(RESULT_ORDER_CHANGED);
			}
		}
		finish();
	}

	/** Books compare by sort name only, so the order is compared by module key. */
	private static String shownKeys() {
		String keys = "";
		for (Book book : BibleRepository.bibleList) {
			keys += book.getModuleKey() + ",";
		}
		return keys;
	}
}
