/*
 * Collects search words and a book range, then opens MainActivity in search-result mode with them.
 * The scope spinner and the From/To buttons all write fromBookKey and toBookKey; the buttons go
 * through BookActivity and return in onActivityResult, which keeps the pair in book order. Each
 * search is merged into the shared history in BibleRepository.lastSearchString, which fills the
 * keyword list the user can tap to reuse a term. Input starting with URL: or MAP: runs a command
 * instead of a search.
 */
package com.lorrovio.biblebookmarkfree.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;
import com.lorrovio.biblebookmarkfree.book.BookActivity;
import com.lorrovio.biblebookmarkfree.dialog.RawHtmlDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchActivity extends BaseActivity {

	/**
	 * The spinner position is used as a SearchScope ordinal, so the order of scopeNames has to
	 * match the enum's declaration order.
	 */
	private class ScopeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			Button fromBtn = (Button) findViewById(R.id.btnFrom);
			Button toBtn = (Button) findViewById(R.id.btnTo);
			SearchScope scope = SearchScope.values()[position];
			switch (scope) {
				case FullBible:
					fromBtn.setEnabled(true);
					toBtn.setEnabled(true);
					fromBookKey=BookCode.GEN.toString();
					toBookKey=BookCode.REV.toString();
					break;
				case OldTestament:
					fromBtn.setEnabled(true);
					toBtn.setEnabled(true);
					fromBookKey=BookCode.GEN.toString();
					toBookKey=BookCode.MAL.toString();
					break;
				case NewTestament:
					fromBtn.setEnabled(true);
					toBtn.setEnabled(true);
					fromBookKey=BookCode.MAT.toString();
					toBookKey=BookCode.REV.toString();
					break;
				// Narrows the range to the book passed in the BookKey extra when one is given;
				// otherwise the previous keys stay.
				case BookSelection:
					String currentBookKey=getIntent().getStringExtra("BookKey");
					if(!(currentBookKey==null||currentBookKey.equals(""))) {
						fromBookKey=currentBookKey;
						toBookKey=currentBookKey;
					}
					fromBtn.setEnabled(true);
					toBtn.setEnabled(true);
					break;
				// Clears both keys and disables the buttons, so getBookName gives empty labels.
				case LastSearchResult:
					fromBtn.setEnabled(false);
					toBtn.setEnabled(false);
					fromBookKey=toBookKey="";
					break;
			}
			fromBtn.setText(getBookName(fromBookKey));
			toBtn.setText(getBookName(toBookKey));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private String[] keywords;
	/**
	 * Not assigned anywhere in this class; it is sent as the BookKey extra to the book picker.
	 */
	String currentBookKey=null;
	/**
	 * BookCode names bounding the search; empty when the scope has no range.
	 */
	String fromBookKey=null;
	String toBookKey=null;
	private ArrayAdapter<String> scopeAdapter;
	private ArrayAdapter<String> keywordAdapter;
	private List<String> scopeNames=new ArrayList<String>();

	/**
	 * Puts the new entry first, then appends earlier history terms not yet seen, keeping the "|"
	 * separator. New "love" with history "faith|love|hope" gives "love|faith|hope". The size check
	 * runs before each add, so at most 51 terms are kept.
	 */
	private String combineUniqueTerms(String lastSearchTerms) {
		HashSet<String> uniqueSet=new HashSet<String>();
		uniqueSet.add(lastSearchTerms);
		for (String term:BibleRepository.lastSearchString.split("\\|")) {
			if(uniqueSet.size()>50) break;
			if(!uniqueSet.contains(term)) {
				uniqueSet.add(term);
				lastSearchTerms+=("|"+term);
			}
		}
		return lastSearchTerms;
	}

	private String getBookName(String bookKey) {
		// Null or empty keys give an empty label; any other key is looked up in the current
		// Bible's book names.
		return (bookKey==null||bookKey.equals(""))?"":BibleRepository.getCurrentBible().getBookNames().getBook(bookKey).getName();
	}
	
	private void refreshKeywordList(String[] keywords) {
		// Uses the keywords field rather than the parameter, so callers assign the field first, as
		// onCreate, onSearchClick and the clear action do.
		keywordAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, R.id.text1, this.keywords);
		((ListView)findViewById(R.id.keywordlist)).setAdapter(keywordAdapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the From button and 2 from the To button; the first book
		// picked also fills the other end when it is empty.
		if(requestCode==1) { // From book
			if(resultCode==RESULT_OK) {
				fromBookKey=data.getStringExtra("Ret_BookKey");
				if(toBookKey==null||toBookKey.equals("")) toBookKey=fromBookKey;
			}
		} else if(requestCode==2){ // To book
			if(resultCode==RESULT_OK) {	
				toBookKey=data.getStringExtra("Ret_BookKey");
				if(fromBookKey==null||fromBookKey.equals("")) fromBookKey=toBookKey;
			}
		}

		// Both keys must name BookCode constants here; a reversed range is swapped, so picking REV
		// as From and GEN as To ends with GEN to REV.
		if(resultCode==RESULT_OK) {	
			Button fromBtn = (Button) findViewById(R.id.btnFrom);
			Button toBtn = (Button) findViewById(R.id.btnTo);
			BookCode fromBook = BookCode.valueOf(fromBookKey);
			BookCode toBook = BookCode.valueOf(toBookKey);
			if(toBook.ordinal()<fromBook.ordinal()) {
				String tmpBookKey=fromBookKey; fromBookKey=toBookKey;	toBookKey=tmpBookKey;
				fromBtn.setText(getBookName(fromBookKey));
				toBtn.setText(getBookName(toBookKey));
			} else {
				fromBtn.setText(getBookName(fromBookKey));
				toBtn.setText(getBookName(toBookKey));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {			
			super.onCreate(savedInstanceState);
			// If the base setup or repository init throws, an error dialog is shown and the layout
			// is never set.
			BibleRepository.init(this);
		} catch(Exception e) {
			dialog=AppUtils.createErrorDialog(this, e);
			dialog.show();
			return;
		}
		
		// Has to come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_search);
		Spinner scopeSelection = (Spinner) findViewById(R.id.scopeselection);
		scopeNames.add(getResources().getString(R.string.BookSelection));
		scopeNames.add(getResources().getString(R.string.FullBible));
		scopeNames.add(getResources().getString(R.string.OldTestament));
		scopeNames.add(getResources().getString(R.string.NewTestament));

		scopeAdapter = new ArrayAdapter<String>(SearchActivity.this,android.R.layout.simple_spinner_item, scopeNames);
		scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSelection.setAdapter(scopeAdapter);
		scopeSelection.setOnItemSelectedListener(new ScopeSelectedListener());
		scopeSelection.setSelection(SearchScope.FullBible.ordinal());
																	  
		// Set directly as well, so the keys hold the full-Bible range even before the spinner's
		// listener runs.
		fromBookKey=BookCode.GEN.toString();
		toBookKey=BookCode.REV.toString();
		
		ListView keywordList=(ListView) findViewById(R.id.keywordlist);
		// The history string is split on "|", so "faith|hope" gives two rows.
		keywords=BibleRepository.lastSearchString.split("\\|");
		refreshKeywordList(keywords);
		keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				EditText txtSearch=(EditText)findViewById(R.id.txtSearch);
				txtSearch.setText(((TextView)view).getText());
				txtSearch.selectAll();
			}					
		});
		
		final EditText searchText = (EditText) findViewById(R.id.txtSearch);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	onSearchClick(searchText);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// A SearchText extra pre-fills the box and selects it, so typing replaces it.
		String criteria=getIntent().getStringExtra("SearchText");
		if(!(criteria==null||criteria.equals(""))) {
			searchText.setText(criteria);
			searchText.selectAll();
		}
		
		//SearchNotes
		TextView notes=(TextView)findViewById(R.id.txtNoteFlag);
		SpannableString content = new SpannableString(getResources().getString(R.string.txt_annotation)+"?");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		notes.setText(content);		
	}
	
	/**
	 * Switches the scope to BookSelection, then opens BookActivity in pick-only mode; the pick
	 * comes back with request code 1.
	 */
	public void onFromButtonClick(View btn) {
		Spinner scopeSelection = (Spinner) findViewById(R.id.scopeselection);
		scopeSelection.setSelection(SearchScope.BookSelection.ordinal());
		Intent bookPage = new Intent(getApplicationContext(),BookActivity.class);
		bookPage.putExtra("BookKey",this.currentBookKey);
		bookPage.putExtra("ChooseBookOnly",true);
		startActivityForResult(bookPage, 1);
	}

	@Override
	protected void onPause() {
		// Saves preferences on every pause, including when leaving for the book picker or the
		// results.
		SettingsUtil.savePreferences(this);
		super.onPause();
	}
	
	public void onSearchClick(View searchBtn) {
		EditText txtSearch=(EditText)findViewById(R.id.txtSearch);
		CheckedTextView notecb=(CheckedTextView)findViewById(R.id.cbkNoteFlag);
		String keywords = txtSearch.getText().toString();
		// Prefix checks ignore case, and substring(4) drops the four-character prefix, so
		// "url:abc" stores "abc".
		if(keywords.toUpperCase().startsWith("URL:")) {
			BibleRepository.dropboxBibleListUrl=keywords.substring(4);
			return;
		} else if(keywords.toUpperCase().startsWith("MAP:")) {
			// Checked before the download starts; with less than 50 available the command stops
			// with a toast.
			if(AppUtils.getAvailableStorageMb()<50) {
				Toast.makeText(getApplicationContext(),"Map needs at least 50M",Toast.LENGTH_LONG).show();
				return;
			}
			String mapUrl=keywords.substring(4);
			MapDownloadTask mapDownloadTask=new MapDownloadTask(mapUrl,SearchActivity.this);
			// The download runs in the background; the task shows the result toast when it ends.
			mapDownloadTask.execute();
			return;
		}

		// The text comes from toString, so the empty check is what leads to the prompt toast.
		if(!(keywords==null||keywords.equalsIgnoreCase(""))) {
			//Globally store every entered keyword/phrase 
			BibleRepository.lastSearchString=combineUniqueTerms(keywords);
			this.refreshKeywordList(
					this.keywords=BibleRepository.lastSearchString.split("\\|"));
			// Packs range and text as "from,to|text", e.g. "GEN,REV|love"; with both keys empty
			// the range part is just ",".
			String criteria=fromBookKey+","+toBookKey+"|"+keywords;
			Intent main=new Intent(getApplicationContext(), MainActivity.class);
			main.putExtra("DisplayContext", MainActivity.DisplayContext.SearchResult.toString());
			main.putExtra("SearchCriteria", criteria);
			main.putExtra("SearchNotes", notecb.isChecked());
			startActivity(main);
		} else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.txtPromptSearch),Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onSearchHelpClick(View searchHelpBtn) {
		RawHtmlDialog dialog=new RawHtmlDialog(this);		
		this.dialog=dialog.createDialog(R.raw.help);
		this.dialog.show();
	}
	
	public void onSearchNotes(View cbkNotes) {
		((CheckedTextView)cbkNotes).toggle();
	}

	/**
	 * Same as onFromButtonClick but returns with request code 2.
	 */
	public void onToButtonClick(View toBtn) {
		Spinner scopeSelection = (Spinner) findViewById(R.id.scopeselection);
		scopeSelection.setSelection(SearchScope.BookSelection.ordinal());
		Intent bookPage = new Intent(getApplicationContext(),BookActivity.class);
		bookPage.putExtra("BookKey",this.currentBookKey);
		bookPage.putExtra("ChooseBookOnly",true);
		startActivityForResult(bookPage, 2);
	}

	/**
	 * Only the positive button clears anything; it empties both the stored history and the
	 * on-screen list.
	 */
	public void onclearSearchHistory(View view) {
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom));
		builder.setIcon(R.drawable.logo);
		builder.setTitle(R.string.txt_error_encountered);
		builder.setMessage(R.string.txt_confirm_clear_query_terms);
		builder.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int btnIndex) {
				//keep settings do nothings
			}
		});
		builder.setPositiveButton(R.string.clear_history,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int btnIndex) {
				BibleRepository.lastSearchString="";
				refreshKeywordList(keywords=new String[0]);
			}
		});

		this.dialog=builder.create();
		dialog.show();
	}
}
