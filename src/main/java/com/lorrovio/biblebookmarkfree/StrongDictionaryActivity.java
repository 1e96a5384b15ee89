/*
 * Shows a Strong's dictionary entry for one verse. onCreate reads the Bible, book, chapter, verse
 * and Strong number from the launching intent, shows the verse in a VersionView, then calls
 * setStrongText to fill the reference header, number button and entry text. setStrongText joins
 * the current Bible's entry with an optional companion-module entry from getStrongEntry and turns
 * embedded link tokens into clickable spans through parseStrongText, giving each span this
 * activity as its VerseListener. The back and show-all buttons and the MainActivity launches reuse
 * the fields set in onCreate.
 */
package com.lorrovio.biblebookmarkfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.download.BibleDownloadActivity;
import com.lorrovio.biblebookmarkfree.view.VerseListener;
import com.lorrovio.biblebookmarkfree.view.VerseSpan;
import com.lorrovio.biblebookmarkfree.view.VersionView;

import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrongDictionaryActivity extends BaseActivity implements VerseListener {
	 
	private String bibleKey = null;
	private String bookKey = null;
	private int chapterNumber = 1;
	private int verseNumber = 1;
	/**
	 * Number currently shown; onSN_Back replaces it and onShowAllVerses requires it to be
	 * non-empty.
	 */
	private String strongNumber = null;
	/**
	 * Built once in onCreate from bookKey, chapterNumber and verseNumber and handed to every span.
	 */
	private VerseRef verseKey = null;
	/**
	 * Earlier numbers; onSN_Back pops one and disables the back button once this is empty.
	 */
	private Stack<String> history = new Stack<String>();
	
	/**
	 * Walks the matches in order, copying the plain text between them and replacing each
	 * recognized token with link-coloured, clickable text.
	 */
	private SpannableStringBuilder parseStrongText(String inputStr) {
		SpannableStringBuilder spanBuilder; 
		spanBuilder = new SpannableStringBuilder("");
    	
	    // Tokens look like "<SN|{text}|{value}>" or "<Verse|{text}|{value}>"
    	String regex = "<.*?\\|.*?\\|.*?>";  
    	// The lazy quantifiers end each token at the first '>' after its second '|'.
    	Pattern pattern = Pattern.compile(regex) ;
		Matcher matcher = pattern.matcher(inputStr);

		int lastIndex = 0;
        while(matcher.find()){        	
        	// Strips the angle brackets and splits on '|': "<SN|H430|H430>" gives kind "SN", link
        	// "H430", value "H430". split drops trailing empty parts, so "<SN|H430|>" yields only
        	// two parts, hence the length check below.
        	String[] outputArr = matcher.group().substring(1,matcher.group().length()-1).split("\\|");
        	String kind = outputArr[0];
        	String link = outputArr[1];
        	String value = (outputArr.length >= 3) ? outputArr[2] : "";
        	ColorScheme setting = BibleRepository.settings;
        	if(kind.equals("SN")) {
	        	// Strong links display as the link in angle brackets, e.g. "<H430>", and both
	        	// spans cover those six characters, passing value twice to VerseSpan.
	        	String tempStr = "<" + link + ">";       	
	        	spanBuilder.append(inputStr.substring(lastIndex, matcher.start()));
	        	int startPos = spanBuilder.length();
	        	int endPos = spanBuilder.length() + tempStr.length();
    			spanBuilder.append(tempStr);    		
	        	spanBuilder.setSpan(new VerseSpan(VerseSpan.SpanType.StrongNumber, bibleKey, verseKey, value, value, this), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	spanBuilder.setSpan(new ForegroundColorSpan(setting.linkColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	else if(kind.equals("Verse")) {
	        	// Verse links display as link plus a space; the spans start two characters in and
	        	// stop before the space, so for link "ab12" the text "ab12 " is appended and only
	        	// "12" is linked, which needs link to have at least two characters.
	        	String tempStr = link + " "; 
	        	spanBuilder.append(inputStr.substring(lastIndex, matcher.start()));
	        	int startPos = spanBuilder.length();
	        	int endPos = spanBuilder.length() + tempStr.length();
	        	spanBuilder.append(tempStr);
	        	spanBuilder.setSpan(new VerseSpan(VerseSpan.SpanType.Verse, bibleKey, verseKey, tempStr, value, this), startPos + 2, endPos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	spanBuilder.setSpan(new ForegroundColorSpan(setting.linkColor), startPos + 2, endPos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	// Advanced for every match, so a token of any other kind is left out together with the
        	// plain text just before it.
        	lastIndex = matcher.end();
        }			
        // Appends what follows the last token, or the whole input when nothing matched.
        spanBuilder.append(inputStr.substring(lastIndex, inputStr.length()));
		return spanBuilder;
	}

	
	/**
	 * Only when showChineseEnglishStrongDictionary is set, this looks up the same number in the companion module paired
	 * with en_KJV-SN or zh-rTW_CUV-SN. Otherwise it returns "", and the caller's text ends with
	 * two separators.
	 */
	private String getStrongEntry(String curBibleKey, String strongNumber) {
		String text = "";

		if(BibleRepository.showChineseEnglishStrongDictionary) {
			String moduleName = "";
			String sugBibleKey = null;
			// Only these two keys are paired; any other key leaves sugBibleKey null and moduleName
			// empty.
			if(curBibleKey.equals("en_KJV-SN")){
				moduleName = "\u548c\u5408\u672c-SN";
				sugBibleKey="zh-rTW_CUV-SN";
			}
			else  if(curBibleKey.equals("zh-rTW_CUV-SN")){
				moduleName = "KJV-SN";
				sugBibleKey="en_KJV-SN";
			}
			Book sugBook = BibleRepository.downloadedBibles.get(sugBibleKey);
			// A missing companion Bible and a missing companion file both give the download alert
			// text formatted with moduleName.
			if(sugBook!=null){
				try {
				text = sugBook.lookupStrongs(strongNumber);
				} catch (FileNotFoundException e) {
					text = getResources().getString(R.string.s_download_bible_alert, moduleName);
				}
			}else{
				text = getResources().getString(R.string.s_download_bible_alert, moduleName);
			}
		}
		return text;
	}
	
    /**
     * Called from onCreate and onSN_Back; rebuilds header, button and entry for the given number
     * and scrolls back to the top. A FileNotFoundException shows a download prompt, and any other
     * exception is reported with the inputs and not rethrown, so the screen keeps whatever was set
     * before the failure.
     */
    public void setStrongText(String curBibleKey, VerseRef verseKey, String strongNumber) {    	    
    	try {						
			Book book = BibleRepository.findBibleByName(curBibleKey);
			// Closes the screen when findBibleByName finds no Bible for the key.
			if(book == null) {
				finish();
				return;
			}
			
		    Button snBtn = (Button) findViewById(R.id.snDic_Strong_Num);    
		    String entryText = book.lookupStrongs(strongNumber) + AppUtils.lineSeparator + 
		    		AppUtils.lineSeparator + getStrongEntry(curBibleKey, strongNumber);

		    TextView locationTxView = (TextView)StrongDictionaryActivity.this.findViewById(R.id.snDic_Ref); 
		    String locationStr = "";
		    // A null or empty number shows only the reference and clears both the button and the
		    // entry text.
		    if (strongNumber != null && !strongNumber.equals("")) {
			    // The book name comes from the current Bible's names, not from curBibleKey; e.g.
			    // name "Genesis", chapter 1, verse 1 and number "H430" give "Genesis 1:1
			    // (SN=H430)".
			    locationStr = String.format("%s %s:%s (SN=%s)", 
			    		BibleRepository.getCurrentBible().getBookNames().getBook(verseKey.getBook()).getName(), 
						verseKey.getChapter(), 
						verseKey.getVerse(),
						strongNumber); 			    
			    snBtn.setText(strongNumber);
			    entryText = book.lookupStrongs(strongNumber) + AppUtils.lineSeparator + 
			    		AppUtils.lineSeparator + getStrongEntry(curBibleKey, strongNumber);
		    } 
		    else {
			    locationStr = String.format("%s %s:%s", 
			    		BibleRepository.getCurrentBible().getBookNames().getBook(verseKey.getBook()).getName(), 
						verseKey.getChapter(), 
						verseKey.getVerse());  
			    snBtn.setText("");
			    entryText = "";
		    }  
		    locationTxView.setText(locationStr);
		    
	        LinearLayout dictLinearLayout = (LinearLayout)findViewById(R.id.snDic_LinearLayout);
	        dictLinearLayout.setBackgroundColor(BibleRepository.settings.backgroundColor);
	        
		    TextView textView = (TextView)findViewById(R.id.snDic_Text);
	        textView.setTextColor(BibleRepository.settings.textColor);
	        textView.setBackgroundColor(BibleRepository.settings.backgroundColor);
	        // Parsing adds the link spans, and LinkMovementMethod lets taps reach them.
	        textView.setText(parseStrongText(entryText));        
	        textView.setMovementMethod(LinkMovementMethod.getInstance());       
	        
			ScrollView sv = (ScrollView) (findViewById(R.id.sndic_ScrollView));		
			// Each new entry starts at the top instead of keeping the previous scroll position.
			sv.scrollTo(0, 0);

			
		} catch (FileNotFoundException e) {			
			// Reached when a call above throws FileNotFoundException, such as the current Bible's
			// lookupStrongs; getStrongEntry handles its own.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.original_alertDialog_light));  
			
			builder.setIcon(R.drawable.icon_divine_name); 
			builder.setTitle(R.string.show_strongnumber_reference_bible_alert);
			builder.setCancelable(false); // dont allow click outside to respond
			builder.setMessage(R.string.downloadBible);
			// Download starts BibleDownloadActivity for a result with OptionMenuDownload's ordinal
			// as request code.
			builder.setPositiveButton(R.string.textDownload, new DialogInterface.OnClickListener() {  
			     public void onClick(DialogInterface dialog, int id) {  
			    	 Intent intent = new Intent(StrongDictionaryActivity.this, BibleDownloadActivity.class); 
					 StrongDictionaryActivity.this.startActivityForResult(intent, RequestCode.OptionMenuDownload.ordinal());
			     }  
			});  					
			
			// OK only closes the dialog.
			builder.setNegativeButton(R.string.AlertOK, new DialogInterface.OnClickListener() { 
			     public void onClick(DialogInterface dialog, int id) {  

			     }  
			});
			
			// Kept in the inherited dialog field so onPause can dismiss it.
			dialog = builder.create();
			dialog.show();  			
		} catch (Exception ex) {
			String message = String.format("SetStrongText Error: BibleKey=%s, VerseKey=%s, StrongNumber=%s, Exception=%s",
					curBibleKey, verseKey, strongNumber, ex.toString());
			AppUtils.reportExceptionWithInfo(ex, message);      	
		} 	
    }
    
    
	/**
	 * These VerseListener callbacks are no-ops on this screen.
	 */
	@Override
	public void onVerseChange(VerseRef verseKey) {
		// do nothing		
	}

	@Override
	public void onVerseStart(VerseRef verseKey) {
		// do nothing		
		
	}

	@Override
	public void onVerseRefresh(VerseRef verseKey) {
		// do nothing	
		
	}


	@Override
	public void openStrongNumber(String curBibleKey, VerseRef verseKey, String strongNumber) {
	    	// Shows SettingsUtil's share dialog with the pro_feature_description text instead of
	    	// opening the number.
	    	SettingsUtil.showShareDialog(this, R.string.pro_feature_description, "OpenStrongNumber");
	}

	
	@Override
	public void openMainWithVerses(final String curBibleKey,
			VerseRef verseKey, String verseBookKey, String verseList) {		
		
		// Sends this screen's own bibleKey and location, not the curBibleKey and verseKey
		// arguments, with ByStrongNumber false and the given verse list.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class); 
		intent.putExtra("DisplayContext", MainActivity.DisplayContext.StrongNumberDictionary.toString());
		intent.putExtra("BibleKey", bibleKey);
		intent.putExtra("ByStrongNumber", false);
		intent.putExtra("MetaDataDisplayText", verseBookKey);
		intent.putExtra("VerseListData", verseList);
		intent.putExtra("BookKey", bookKey);
		intent.putExtra("ChapterNumber", chapterNumber);
		intent.putExtra("VerseNumber", verseNumber);
		startActivity(intent);  		
	}	

    public void onSN_Back(View view)
    {  	
    	// Does nothing when no earlier number is stored.
    	if(!history.empty()) {
    		strongNumber = history.pop();
    		setStrongText(bibleKey, verseKey, strongNumber);
    		if(history.size()== 0) {
    	        ((Button) findViewById(R.id.snDic_Back)).setEnabled(false);
    		}	        
    	}
    }
    
	public void onShowAllVerses(View view) {
		// Same extras as openMainWithVerses, but with ByStrongNumber true and the number instead
		// of a verse list.
		if(strongNumber != null && !strongNumber.equals("")) {
			Intent intent = new Intent(view.getContext(), MainActivity.class); 
			intent.putExtra("DisplayContext", MainActivity.DisplayContext.StrongNumberDictionary.toString());
			intent.putExtra("BibleKey", bibleKey);
			intent.putExtra("ByStrongNumber", true);
			intent.putExtra("StrongNumber", strongNumber);
			intent.putExtra("BookKey", bookKey);
			intent.putExtra("ChapterNumber", chapterNumber);
			intent.putExtra("VerseNumber", verseNumber);
			startActivity(intent);  			
		}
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
	    // Window features must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.strong_dic);
        
        bibleKey = getIntent().getStringExtra("BibleKey"); 
        bookKey = getIntent().getStringExtra("BookKey");	
        // Missing chapter or verse extras default to 1.
        chapterNumber = getIntent().getIntExtra("ChapterNumber", 1);	
        verseNumber = getIntent().getIntExtra("VerseNumber", 1);	
        strongNumber = getIntent().getStringExtra("StrongNumber");	
        verseKey = new VerseRef(bookKey, chapterNumber, verseNumber);
        
	    LinearLayout insetLinearLayout = (LinearLayout)findViewById(R.id.snDic_InsetLinearLayout);
	    insetLinearLayout.setBackgroundColor(BibleRepository.settings.headingColor);
		
		Book book = BibleRepository.findBibleByName(bibleKey);
		// Finishes before building the view when the intent's Bible key resolves to no Bible.
		if(book == null) {
			finish();
			return;
		}
		
		VersionView versionView = (VersionView)findViewById(R.id.snDic_VersionView);
		// Shows the selected verse's text with this activity as listener, capped at ten lines
		// below.
		versionView.init(this, bibleKey, "", book.getVerse(verseKey).getText(), verseKey, this);
		versionView.setBgColor(BibleRepository.settings.headingColor);
		versionView.hideTitle();
		versionView.setBodyMaxLines(10);
		versionView.applyAltColors();
		
		// Fills the entry for the intent's number; back starts disabled since history is still
		// empty.
		setStrongText(bibleKey, verseKey, strongNumber);
	  
        ((Button) findViewById(R.id.snDic_Back)).setEnabled(false);
	}
}
