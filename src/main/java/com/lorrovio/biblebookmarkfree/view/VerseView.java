/*
 * Lays out one row of a Bible passage: a verse-number TextView followed by a VerseTextView that
 * draws the text. setup builds both children, and updateStyle writes the number and hands colors
 * to the text view. The verse and highlight stored here are read back by VerseTextView through
 * getVerse and getHighlight.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.ColorScheme;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;

public class VerseView extends LinearLayout  {
    private VerseTextView textView;
    private TextView numberView;

    /**
     * Width in dp of the verse-number column; VerseTextView and VersionView use the same value for
     * their margins.
     */
    public static int  numberWidth = 20;

    /**
     * Both parameter objects are static and shared by every row. Their margins, 5 and 30, are raw
     * pixels.
     */
    private static LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private static LinearLayout.LayoutParams   textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    static {
        numberParams.setMargins(0, 0, 5, 0);
        textParams.setMargins(0, 0, 30, 0);
    }
    private Bookmark verse = null;

    private SearchFilter highlight = null;
    public SearchFilter getHighlight() {
        return highlight;
    }

    public Bookmark getVerse() {
        return verse;
    }

	/**
	 * A null verse is replaced with a blank placeholder so later calls can dereference it. The
	 * listener is stored before the text view is built, because that constructor receives it.
	 */
	public void setup(Context context, Bookmark verse, SearchFilter highlight, VerseListener listener) {
        if (verse == null) {
            this.verse = new Bookmark(new VerseRef("MAT", 1, 1), "", Bookmark.BookmarkKind.BibleText);
        } else {
            this.verse = verse;
        }
        this.highlight = highlight;
        this.listener  = listener;
        
		setOrientation(HORIZONTAL);

        float lineSpacing = BibleRepository.verseTextLineSpacing;

        this.numberView = new TextView(context.getApplicationContext());
        this.numberView.setWidth(AppUtils.dpToPixels(getContext(), numberWidth));
        this.numberView.setPadding(3, this.numberView.getPaddingTop(), this.numberView.getPaddingRight(), 0);

        this.numberView.setLineSpacing(lineSpacing, 1);
        if ( BibleRepository.displayVerseNumber) {
            this.numberView.setVisibility(VISIBLE);
        } else {
            this.numberView.setVisibility(INVISIBLE);
        }
		addView(this.numberView, VerseView.numberParams);

        this.textView  = new VerseTextView(context, this.verse, this, this.listener);
        this.textView.setLineSpacing(lineSpacing, 1);
		addView(this.textView, VerseView.textParams);

        // This renders the row for the first time with the current scheme colors.
        applyDisplaySettings();
	}

    /**
     * Header-like rows count as blank and carry no verse number.
     */
    public boolean isBlank() {
        if (verse.isHeaderLike()) {
            return true;
        }
        return false;
    };

    public boolean isFlagged() {
        return verse.isFavorite();
    }

	public VerseView(Context context, Bookmark verse, SearchFilter highlight, VerseListener listener) {
		super(context);
        setup(context, verse, highlight, listener);
	}

    private VerseListener listener;

    public VerseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, null, null, null);
    }

    public void refreshText() {
        this.textView.refresh();
    }

    public void applyDisplaySettings() {
        ColorScheme scheme = BibleRepository.settings;
        updateStyle(scheme.highlightColor, scheme.linkColor, scheme.backgroundColor, scheme.textColor, true);
    }

    public void updateStyle(int selectedColor, int color, int backColor, int textColor, boolean enableColor) {
        if (this.verse.isHeaderLike()) {
            this.numberView.setText("");
        } else {
            int numericVerse = this.verse.getVerse().getVerse();
            this.numberView.setText(Integer.toString(numericVerse));

            // Verse numbers of three digits use a smaller font; for example, verse 99 gets size 14
            // and verse 119 gets size 11.
            if (numericVerse < 100)  {
                this.numberView.setTextSize(14);
            } else {
                this.numberView.setTextSize(11);
            }
        }

        // Reassigning the verse recomputes the bookmark, star and mark flags before update() recolors
        // and renders.
        this.textView.setVerse(this.verse, this);
        this.textView.update(selectedColor, textColor, backColor, enableColor);

        this.numberView.setTextColor(color);
        this.numberView.setBackgroundColor(backColor);

        this.setBackgroundColor(backColor);
    }

    public void setHighlight(SearchFilter highlight) {
        this.highlight = highlight;
    }

    /**
     * Re-renders the text immediately, but does not refresh the number column.
     */
    public void setVerse(Bookmark verse) {
        this.verse = verse;
        this.textView.setVerse(verse, this);
    }

    public void setListener(VerseListener listener) {
        this.listener = listener;
    }

    /**
     * Header-like rows cannot be favorited. The toggle is followed by a re-render so the yellow
     * tint appears or disappears.
     */
    public void toggleVerse() {
        if (verse.isHeaderLike()) return;
        verse.toggleFavorite();
        refreshText();
    }


}
