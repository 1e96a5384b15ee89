/*
 * Builds one list row per color theme of the owning ColorThemeListPreference. Each row renders the
 * theme on sample views: a bible header, a note header, a verse body and a commentary block. A
 * radio button marks the theme chosen when the adapter was built. A tap on a row reports the row's
 * position back through the preference's onColorSelected, carried in the row's view id.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.view.VerseView;
import com.lorrovio.biblebookmarkfree.view.VersionView;

/**
 * Displays color themes with Text Previews.
 */
public class ThemePreviewAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {

	/**
	 * Index of the theme to show as checked; fixed at construction.
	 */
	private int selectedPosition;
	private ColorThemeListPreference preference;

	public ThemePreviewAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selectedPosition, ColorThemeListPreference preference) {
		super(context, textViewResourceId, objects);
		this.selectedPosition = selectedPosition;
		this.preference = preference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity)getContext();
		// A new row is inflated on every call and convertView is ignored, so each row starts with
		// its radio unchecked.
		View row = activity.getLayoutInflater().inflate(R.layout.theme_row, parent, false);
		// The view id carries the list position to onClick.
		row.setId(position);

	    row.setOnClickListener(this);
		
		VerseView bibleHeaderView = (VerseView) row.findViewById(R.id.bibleheader);
		VerseView noteHeaderView = (VerseView) row.findViewById(R.id.noteheader);
		VerseView bibleTextView = (VerseView) row.findViewById(R.id.biblepreview);
		VersionView commentaryView = (VersionView) row.findViewById(R.id.preview);

		// Each theme array must have at least eight entries, since indices 0 to 7 are read below.
		int[] colorTheme = preference.colorThemes.get(position);
		// Every preview uses the same fixed sample reference; only the text from string resources
		// changes per view.
		bibleHeaderView.setVerse(new Bookmark(new VerseRef("MAT", 119, 0), getContext().getResources().getString(R.string.verse_header), Bookmark.BookmarkKind.BibleHeader));
		bibleHeaderView.updateStyle(colorTheme[4],colorTheme[6],colorTheme[1],colorTheme[0],false);
		
		noteHeaderView.setVerse(new Bookmark(new VerseRef("MAT", 119, 0), getContext().getResources().getString(R.string.note_header), Bookmark.BookmarkKind.InlineHeader));
		noteHeaderView.updateStyle(colorTheme[5],colorTheme[6],colorTheme[1],colorTheme[0],false);
		
		bibleTextView.setVerse(new Bookmark(new VerseRef("MAT", 119, 105), getContext().getResources().getString(R.string.verse_body), Bookmark.BookmarkKind.BibleText));
		bibleTextView.updateStyle(colorTheme[4],colorTheme[5],colorTheme[1],colorTheme[0],false);
		
		commentaryView.setTitle(getContext().getResources().getString(R.string.note_title));
		commentaryView.setBody(getContext().getResources().getString(R.string.note_text));
		commentaryView.applyColors(colorTheme[7], colorTheme[1], colorTheme[3], colorTheme[2]);

		RadioButton radioButton = (RadioButton) row.findViewById(R.id.themeselect);
		if (position == selectedPosition) {
			radioButton.setChecked(true);
		}
		// The radio cannot take the tap itself, so a touch reaches the row's click listener.
		radioButton.setClickable(false);

		return row;
	}
	
	@Override
	public void onClick(View v) {
		// The view id equals the position set in getView.
		preference.onColorSelected(v.getId());
	}

}
