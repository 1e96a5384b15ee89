/*
 * Reads the history keys once and turns each into a label using the current Bible's book names.
 * The keys are kept in the same order, so a tapped position maps back to its book and chapter,
 * which go to the caller.
 */
package com.lorrovio.biblebookmarkfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrovio.biblebookmarkfree.bookmark2.BookNames;

import java.util.ArrayList;

/**
 * Lists the chapters read, newest first. Picking one returns Ret_BookKey and Ret_ChapterNumber.
 */
public class ReadingHistoryActivity extends BaseActivity {

	/**
	 * Parallel to the shown labels: row i of the list is passages.get(i).
	 */
	private ArrayList<String> passages;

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
		setContentView(R.layout.reading_history);

		// Keys look like "MAT:1"; they are shown with the current Bible's book names.
		passages = BibleRepository.readingHistory.passageNames();
		BookNames names = BibleRepository.getCurrentBible().getBookNames();
		ArrayList<String> labels = new ArrayList<String>();
		for (String key : passages) {
			String[] parts = key.split(":");
			// "MAT:1" shows as the current Bible's name for MAT followed by " 1". A key without a
			// colon throws ArrayIndexOutOfBoundsException here.
			labels.add(names.getBook(parts[0]).getName() + " " + parts[1]);
		}

		ListView list = (ListView) findViewById(R.id.reading_history_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] parts = passages.get(position).split(":");
				Intent i = new Intent();
				i.putExtra("Ret_BookKey", parts[0]);
				// The chapter goes back as an int, so "MAT:1" returns MAT and 1. A non-numeric
				// chapter would throw NumberFormatException.
				i.putExtra("Ret_ChapterNumber", Integer.parseInt(parts[1]));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
