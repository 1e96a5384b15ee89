/*
 * Shows a grid of numbered chapter buttons for the book named in the launching intent and returns
 * the picked chapter to the caller. onCreate reads the book keys and chapter from the intent,
 * sizes the grid from the screen size and layout class, and then calls addChapterButtons.
 * addChapterButtons builds one button per number and hands the list to ChapterButtonAdapter.
 * Tapping a button puts the book key, the button's id as the chapter number and the new-page
 * checkbox state into a RESULT_OK intent and finishes; the back handler finishes with
 * RESULT_CANCELED and no extras.
 */
package com.lorrovio.biblebookmarkfree.chapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;

import java.util.ArrayList;

public class ChapterActivity extends BaseActivity implements OnClickListener {
        
    /**
     * Must be set in onCreate before addChapterButtons runs, because the button width and height
     * are derived from it.
     */
    private int columnCount;
    private int buttonWidth;
    private int buttonHeight;
    private int textSize;
    private String bookKey;
    private int chapterNumber;
    private String readingBookKey;
    private ArrayList<View> buttons = new ArrayList<View>();

    /**
     * Creates buttons labelled 0 through number inclusive and sets each button's id to its label,
     * so onClick can read the chapter straight from the view id. Only the button for the chapter
     * being read gets the highlight colour, and only when the book matches, compared ignoring
     * case; every other button is white.
     */
    private void addChapterButtons(int number) {
        for (int i = 0; i <= number; i++) {
            Button btn = new Button(getApplicationContext());
            btn.setText(Integer.toString(i));
            btn.setTextSize(textSize);
            btn.setWidth(buttonWidth);
            btn.setHeight(buttonHeight);
            btn.setPadding(0, 0, 0, 0);
            btn.setIncludeFontPadding(false);
            btn.setBackgroundResource(R.drawable.button_normal);
            if (readingBookKey.equalsIgnoreCase(bookKey) && i == chapterNumber) {
                btn.setTextColor(getResources().getColor(R.color.textview_highlight));
            } else {
                btn.setTextColor(Color.WHITE);
            }
            btn.setOnClickListener(this);
            btn.setId(i);

            // The adapter keeps this same list, so the grid shows exactly these prebuilt button
            // views.
            buttons.add(btn);
        }

        GridView gridView = (GridView) findViewById(R.id.chapter_buttonGrid);
        ChapterButtonAdapter adapter = new ChapterButtonAdapter(buttons);
        gridView.setAdapter(adapter);
    }

    /**
     * Returns no intent, so the caller receives neither a book key nor a chapter number.
     */
    public void chapter_btnBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        CheckedTextView chkNewPageForEachChapter = (CheckedTextView) findViewById(R.id.chapter_chkNewPageForEachChapter);
        
        // The id was set to the chapter number in addChapterButtons; this local shadows the field,
        // which still holds the chapter passed in by the intent.
        int chapterNumber = v.getId();
        Intent intent = new Intent();
        intent.putExtra("Ret_BookKey", bookKey);
        intent.putExtra("Ret_ChapterNumber", chapterNumber);
        intent.putExtra("Ret_StartNewPageForBookChapter", chkNewPageForEachChapter.isChecked());
        setResult(RESULT_OK, intent);
        finish();
        System.out.println("ChapterActivity:OnClick(End) : " + AppUtils.getTimestamp());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // If the base setup or repository init throws, an error dialog is shown and the rest
            // of setup is skipped, leaving no layout or buttons.
            BibleRepository.init(this);
        } catch (Exception error) {
            dialog = AppUtils.createErrorDialog(this, error);
            dialog.show();
            return;
        }
        
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.chapter);

        readingBookKey = getIntent().getStringExtra("ReadingBookKey");
        bookKey = getIntent().getStringExtra("BookKey");
        chapterNumber = getIntent().getIntExtra("ChapterNumber", 0);
        String bookName = BibleRepository.getCurrentBible().getBookNames().getBook(bookKey).getName();
        TextView lblBookName = (TextView) findViewById(R.id.chapter_lblBookName);
        lblBookName.setText(bookName);
        int[] size = AppUtils.getScreenSize(this);
        int screenLayout = AppUtils.getScreenLayout(getApplicationContext());
        // Small and normal screens use 6 columns in portrait (width less than height) and 11 in
        // landscape; large and xlarge screens always use 11; any other layout value falls back to
        // 6.
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                if (size[0] < size[1]) {
                    columnCount = 6;
                } else {
                    columnCount = 11;
                }
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                columnCount = 11;
                break;
            }
            default: {
                columnCount = 6;
                break;
            }
        }
        
        // Each button gets an equal share of the screen width and is two thirds as tall. For
        // example, a 720-pixel portrait normal screen gives 720 / 6 = 120 wide and 80 high, while
        // a 1280-pixel landscape gives 1280 / 11 = 116 and 232 / 3 = 77 after integer division.
        buttonWidth = size[0] / columnCount;
        buttonHeight = (buttonWidth * 2) / 3;
        textSize = 16;
        
        GridView gridView = (GridView) findViewById(R.id.chapter_buttonGrid);
        gridView.setColumnWidth(buttonWidth);
        
        addChapterButtons(BibleRepository.getCurrentBible().getChapters(bookKey).getChapterCount());
    }
    
    @Override
    protected void onPause() {
        // Preferences are saved each time the activity leaves the foreground, before the base
        // class handles the pause.
        SettingsUtil.savePreferences(this);
        super.onPause();
    }
    
    /**
     * The checkbox is toggled by hand here, and its state is read only when a chapter button is
     * tapped.
     */
    public void onStartNewPageForBookChapterClick(View v) {
        ((CheckedTextView) v).toggle();
    }
    
}
