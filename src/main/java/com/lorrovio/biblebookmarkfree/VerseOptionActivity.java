/*
 * Option screen for a selected verse that reports the chosen action to the launching activity and
 * closes. Each click handler passes one VerseAction to finishWithAction, which sets RESULT_OK with
 * the action name, the SelectedVerse extra echoed back and, for text highlighting, the typed text.
 * onCreate prefills the highlight box with the repository's search pattern keys, finishes with
 * HighlightText when Enter is pressed there, tints the pen buttons with the repository's highlight
 * colors and labels the three progress buttons with their saved references.
 */
package com.lorrovio.biblebookmarkfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class VerseOptionActivity extends BaseActivity {

	/**
	 * Returned to the caller by name through toString, so renaming a constant changes the value
	 * sent back.
	 */
	public enum VerseAction {
		AddBookmark,
		RemoveBookmark,
		SelectAll,
		Copy,
		CopyAll,
		Notes,
		Share,
		ShareAllorNone,
		Highlight_Blue,
		Highlight_Green,
		Highlight_Orange,
		Highlight_Purple,
		Highlight_Red,
		Highlight_6,
		Highlight_7,
		Highlight_White,
		Map,
		CrossReference,
		Camera,
		ImportPhoto,
		Statistics,
		HighlightText,
		Progress_Green,
		Progress_Red,
		Progress_Blue
	}
	
	/**
	 * Removes at most one trailing space, e.g. "grace faith " becomes "grace faith"; an empty
	 * string is returned as is.
	 */
	private String trimTrailingSpace(String text) {
		String result = text;
		if (result.length()  > 0 && result.charAt(result.length()-1) == ' ')
			result = result.substring(0, result.length()-1);
		return result;
	}
	
    /**
     * Recolors the drawable for the button's current state; the background must be a
     * StateListDrawable whose current drawable is a GradientDrawable, or the casts throw
     * ClassCastException.
     */
    private void setButtonColor(Button button, int color)
    {
        StateListDrawable SLD = (StateListDrawable) button.getBackground();
        GradientDrawable GD = (GradientDrawable) SLD.getCurrent();
        GD.setColor(color);
    }
    
	/**
	 * Ret_ActionEnum holds the constant's name, e.g. "Highlight_Red", and Ret_HighlightText is
	 * added only for a non-null highlightText.
	 */
	public void finishWithAction(VerseAction action, String highlightText) {
		Intent i = new Intent();
		i.putExtra("Ret_ActionEnum", action.toString());
		// Copies the SelectedVerse extra back unchanged, so the result carries the selection the
		// screen was opened with.
		i.putExtra("Ret_SelectedVerse", this.getIntent().getStringExtra("SelectedVerse"));
		if(highlightText != null) {
			i.putExtra("Ret_HighlightText", highlightText);
		}
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If repository init fails, an error dialog shows and the layout is never set.
		try {
			super.onCreate(savedInstanceState);
	        BibleRepository.init(this);
		} catch (Exception e) {
			dialog = AppUtils.createErrorDialog(this, e);
			dialog.show();	
			return;
        }
        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verse_option);
		

		EditText edit = (EditText)findViewById(R.id.verse_highlightText);
		String searchText = "";
		// Joins the pattern keys with spaces in the map's iteration order; with no patterns the
		// box starts empty.
		if(BibleRepository.searchPatterns != null) {
			for(String str:BibleRepository.searchPatterns.keySet()) {
				searchText += str + " ";
			}
		}
		// The loop leaves one trailing space, which is removed here.
		edit.setText(trimTrailingSpace(searchText));
		
	    edit.setOnKeyListener(
	        new EditText.OnKeyListener() {    
	        // Only Enter's key-down submits; returning true consumes it, while other keys return
	        // false so the EditText handles them.
	        public boolean onKey(View v, int keyCode, KeyEvent event) {    
    	        
		        // If the event is a key-down event on the "enter" button    
	            if ((event.getAction() == KeyEvent.ACTION_DOWN ) &&     
	                (keyCode == KeyEvent.KEYCODE_ENTER)) 
	            {    
	                // Perform action on key press    
		            EditText edit = (EditText)VerseOptionActivity.this.findViewById(R.id.verse_highlightText);	
		            String highlightText = edit.getText().toString();
		            finishWithAction(VerseAction.HighlightText, highlightText);
	                return true;    
		        }     
	            return false;    
	        }    
	    });  

		// set button color
		setButtonColor((Button)findViewById(R.id.verse_highlightPurple), BibleRepository.highlightColor1);
		// With purple given color 1, the blue, green, orange, red, selected and plain buttons get
		// colors 2 through 7, and white stays Color.WHITE.
		setButtonColor((Button)findViewById(R.id.verse_highlightBlue), BibleRepository.highlightColor2);
		setButtonColor((Button)findViewById(R.id.verse_highlightGreen), BibleRepository.highlightColor3);
		setButtonColor((Button)findViewById(R.id.verse_highlightOrange), BibleRepository.highlightColor4);
		setButtonColor((Button)findViewById(R.id.verse_highlightRed), BibleRepository.highlightColor5);
		setButtonColor((Button)findViewById(R.id.verse_highlightSelected), BibleRepository.highlightColor6);
		setButtonColor((Button)findViewById(R.id.verse_highlight), BibleRepository.highlightColor7);
		setButtonColor((Button)findViewById(R.id.verse_highlightWhite), Color.WHITE);

		// Each progress button keeps its layout text unless the matching reading progress is set.
		if (BibleRepository.readingProgressGreen != null)
			((Button)findViewById(R.id.verse_book)).setText(BibleRepository.readingProgressGreen.getDisplayReference());
		
		if (BibleRepository.readingProgressRed != null)
			((Button)findViewById(R.id.verse_chapter)).setText(BibleRepository.readingProgressRed.getDisplayReference());
		
		if (BibleRepository.readingProgressBlue != null)
			((Button)findViewById(R.id.verse_chapterVerse)).setText(BibleRepository.readingProgressBlue.getDisplayReference());

	}

	public void onHighlightTextClick(View v) {
	}
	
	/**
	 * Each handler below maps one button to one VerseAction and passes no highlight text.
	 */
	public void verse_selectedOption_AddBookmark_onClick(View v) {
		finishWithAction(VerseAction.AddBookmark, null);
	}

	public void verse_selectedOption_Camera_onClick(View v) {
		finishWithAction(VerseAction.Camera, null);
	}

	public void verse_selectedOption_CopyAll_onClick(View v) {
		finishWithAction(VerseAction.CopyAll, null);
	}

	public void verse_selectedOption_Copy_onClick(View v) {
		finishWithAction(VerseAction.Copy, null);
	}

	public void verse_selectedOption_CrossReference_onClick(View v) {
		finishWithAction(VerseAction.CrossReference, null);
	}

	public void verse_selectedOption_ImportPhoto_onClick(View v) {
		finishWithAction(VerseAction.ImportPhoto, null);
	}

	public void verse_selectedOption_Map_onClick(View v) {
		finishWithAction(VerseAction.Map, null);
	}

	public void verse_selectedOption_Note_onClick(View v) {
		finishWithAction(VerseAction.Notes, null);
	}

	public void verse_selectedOption_RemoveBookmark_onClick(View v) {
		finishWithAction(VerseAction.RemoveBookmark, null);
	}

	public void verse_selectedOption_SelectAll_onClick(View v) {
		finishWithAction(VerseAction.SelectAll, null);
	}

	public void verse_selectedOption_ShareAll_onClick(View v) {
		// The share-all button returns ShareAllorNone.
		finishWithAction(VerseAction.ShareAllorNone, null);
	}

	public void verse_selectedOption_Share_onClick(View v) {
		finishWithAction(VerseAction.Share, null);
	}

	public void verse_selectedOption_Stats_onClick(View v) {
		finishWithAction(VerseAction.Statistics, null);
	}

	/**
	 * Flag handlers return the progress action of the same color.
	 */
	public void verse_selectedOption_blue_flag_onClick(View v) {
		finishWithAction(VerseAction.Progress_Blue, null);
	}

	public void verse_selectedOption_green_flag_onClick(View v) {
		finishWithAction(VerseAction.Progress_Green, null);
	}

	public void verse_selectedOption_red_flag_onClick(View v) {
		finishWithAction(VerseAction.Progress_Red, null);
	}

	public void verse_selectedOption_highlightpen_6_onClick(View v) {
		finishWithAction(VerseAction.Highlight_6, null);
	}
	
	public void verse_selectedOption_highlightpen_7_onClick(View v) {
		finishWithAction(VerseAction.Highlight_7, null);
	}

	public void verse_selectedOption_highlightpen_blue_onClick(View v) {
		finishWithAction(VerseAction.Highlight_Blue, null);
	}

	public void verse_selectedOption_highlightpen_green_onClick(View v) {
		finishWithAction(VerseAction.Highlight_Green, null);
	}

	public void verse_selectedOption_highlightpen_orange_onClick(View v) {
		finishWithAction(VerseAction.Highlight_Orange, null);
	}

	public void verse_selectedOption_highlightpen_purple_onClick(View v) {
		finishWithAction(VerseAction.Highlight_Purple, null);
	}

	public void verse_selectedOption_highlightpen_red_onClick(View v) {
		finishWithAction(VerseAction.Highlight_Red, null);
	}

	public void verse_selectedOption_highlightpen_white_onClick(View v) {
		finishWithAction(VerseAction.Highlight_White, null);
	}
}
