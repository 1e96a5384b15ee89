/*
 * Shows the Bible's books under two headers, as a grid of short-name buttons or a list of full
 * names, and then either returns the tapped book or opens the chapter screen for it. onCreate
 * reads the current book key, chapter number and choose-only flag from the launching intent, then
 * builds an adapter through loadBookList using the shared BibleRepository.showBookGrid flag. Taps
 * reach onClick through the BookEntry stored as each view's tag. A successful chapter result is
 * passed straight back to this activity's caller.
 */
package com.lorrovio.biblebookmarkfree.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.RequestCode;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.bookmark2.BookEntry;
import com.lorrovio.biblebookmarkfree.chapter.ChapterActivity;

public class BookActivity extends BaseActivity implements OnClickListener {
	/**
	 * When true, a tap returns the book key to the caller instead of opening the chapter screen.
	 */
	private boolean chooseBookOnly = false;
	private String bookKey;
	private int chapterNumber;

	private void loadBookList(boolean gridView) {
		ExpandableListView listView = findViewById(R.id.listViewBook);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		ExpandableListAdapter adapter;
		if (gridView)
			adapter = new GridBookAdapter(this, this, bookKey);
		else
			adapter = new ListBookAdapter(this, this, bookKey);

		listView.setAdapter(adapter);
		// Both adapters have exactly two groups; expanding both shows every book without tapping a
		// header.
		listView.expandGroup(0);
		listView.expandGroup(1);
	}

	public void book_btnBack(View vHandler) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void book_btnGridView_Click(View vHandler) {
		// BibleRepository.showBookGrid is the flag onCreate reads to choose the layout: true means
		// grid, false means list.
		BibleRepository.showBookGrid = true;
		loadBookList(true);
	}

	public void book_btnListView_Click(View vHandler) {
		BibleRepository.showBookGrid = false;
		loadBookList(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataBack) {
		// requestCode must be a RequestCode ordinal, matching the ordinal passed to
		// startActivityForResult in onClick.
		switch (RequestCode.values()[requestCode]) {
			case Chapter:
				if (resultCode == RESULT_OK) {
					// Passes the chapter screen's result intent on unchanged, so its choice
					// reaches this activity's caller.
					setResult(RESULT_OK, dataBack);
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View vHandler) {
		// Every clickable view from both adapters carries its BookEntry as tag.
		BookEntry bookEntry = (BookEntry) vHandler.getTag();
		if (chooseBookOnly) {
			Intent dataBack = new Intent();
			dataBack.putExtra("Ret_BookKey", bookEntry.getKey());
			setResult(RESULT_OK, dataBack);
			finish();
		} else {
			Intent dataIntent = new Intent(this, ChapterActivity.class);
			// ReadingBookKey is the book current on entry, while BookKey is the one tapped.
			dataIntent.putExtra("ReadingBookKey", bookKey);
			dataIntent.putExtra("BookKey", bookEntry.getKey());
			dataIntent.putExtra("ChapterNumber", chapterNumber);
			startActivityForResult(dataIntent, RequestCode.Chapter.ordinal());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
		} catch (Exception e) {
			// If setup fails, only the error dialog is shown and no layout or list is built.
			dialog = AppUtils.createErrorDialog(this, e);
			dialog.show();
			return;
		}

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_book);

		bookKey = getIntent().getStringExtra("BookKey");
		// Defaults to 0 when the extra is absent.
		chapterNumber = getIntent().getIntExtra("ChapterNumber", 0);
		chooseBookOnly = getIntent().getBooleanExtra("ChooseBookOnly", false);

		if (BibleRepository.showBookGrid)
			loadBookList(true);
		else
			loadBookList(false);
	}

	@Override
	protected void onPause() {
		SettingsUtil.savePreferences(this);
		super.onPause();
	}
}
