/*
 * Draws one verse, header or separator row as styled text and turns taps on its trailing icons
 * into listener calls. setVerse recomputes the bookmark, star and mark flags from the verse, its
 * tag groups and the shared BibleRepository sets, then calls render. render builds the text: icon
 * placeholders, a tint, search highlights and icon images. It also records the character index of
 * each tappable icon. onTouchEvent maps a press to a character offset through offsetAt and
 * compares it with those stored indexes, so the indexes must come from the latest render.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.ColorScheme;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One verse's text followed by one placeholder character per icon. Taps on the bookmark, star or mark
 * icon go to the listener; the *Start fields are character indexes into the displayed text.
 */
public class VerseTextView extends TextView {

	/**
	 * The icon flags are recomputed only by setVerse; refresh and update re-render with whatever
	 * flags the last setVerse left.
	 */
	private boolean hasStar = false;
    /**
     * Stays -1 until a star icon is rendered, and is compared with a touch offset only while
     * hasStar is true; the same holds for bookmarkStart and markStart.
     */
    private int starStart = -1;
	private boolean hasBookmark = false;
	private boolean hasMark = false;
	private int bookmarkStart = -1;
	private int markStart = -1;
	
	/**
	 * Supplies the SearchFilter that render reads on every pass, so it must be set before the
	 * first render.
	 */
	private VerseView verseView = null;
	private Bookmark verse;
	private VerseListener listener;

    /**
     * Zero means no tint: render adds no background span and may take the plain-text fast path.
     */
    private int bookmarkColor = 0;
    /**
     * selectedColor colors Bible headers, normalColor colors inline headers and separators, and
     * textColor and backColor are used for ordinary verses; update() replaces all of them except
     * normalColor.
     */
    private int selectedColor = 0;
    private int normalColor = 0;
    private int textColor = 0;
    private int backColor = 0;

	public VerseTextView(Context context, Bookmark verse_, VerseView verseView_, VerseListener listener_) {
		// The view is built on the application context rather than the caller's context.
		super(context.getApplicationContext());
        this.verse = verse_;
        // Keeps the text selection highlight invisible, so a press on the text shows no tint.
        this.setHighlightColor(Color.TRANSPARENT);
		this.setTextSize(BibleRepository.getCurrentScale());
        this.setVerse(verse_, verseView_);
		this.listener = listener_;

        ColorScheme scheme = BibleRepository.settings;

        this.selectedColor = scheme.highlightColor;
        this.normalColor = scheme.bookmarkColor;
        this.textColor = scheme.textColor;
        this.backColor = scheme.backgroundColor;
	}

	/**
	 * Any tag group on the verse shows the bookmark icon. A null set and an empty set both mean no
	 * icon.
	 */
	private void updateBookmarkFlag() {
        Set<TagGroup> tagGroups = TagGroup.getGroupsForVerse(this.verse.getVerse());
        if ((tagGroups != null) && (tagGroups.size() > 0)) {
			this.hasBookmark = true;
		} else {
			this.hasBookmark = false;
		}
	}

    /**
     * A favorite verse always gets yellow, which overrides any tag-group highlight color;
     * enableColor false stores 0, which render treats as untinted.
     */
    private void updateColor(boolean enableColor) {
        if (enableColor) {
            if (this.verse.isFavorite()) {
                this.bookmarkColor = Color.YELLOW;
            } else {
                this.bookmarkColor = TagGroup.getHighlightColor(this.verse.getVerse());
            }
        } else {
            this.bookmarkColor = 0;
        }
    }

	private void updateStar() {
		// The star flag means the verse is in BibleRepository.profileVerses, and the mark flag
		// means it is in imageVerses.
		this.hasStar = BibleRepository.profileVerses.contains(this.verse.getVerse());
	}
	
	private void updateMark() {
		this.hasMark = BibleRepository.imageVerses.contains(this.verse.getVerse());
	}

	/**
	 * Takes one of three branches: headers get plain text and a header color, separators become a
	 * colored bar, and verses get the full decoration path.
	 */
	private void render() {
		if (this.verse.isBibleHeader() || this.verse.isInlineHeader()) {
            applyLayout(false);

            this.setText(this.verse.getText());

			applyTypeface(BibleRepository.customTypeface);
            this.setBackgroundColor(this.backColor);

            if (this.verse.isBibleHeader()) {
                this.setTextColor(this.selectedColor);
            } else {
                this.setTextColor(this.normalColor);
            }

		} else if (this.verse.isSeparator()) {
            applyLayout(true);

            this.setText("This is Separator");

            this.setTextColor(this.normalColor);
            this.setBackgroundColor(this.normalColor);
        } else {
            applyLayout(false);

            this.setBackgroundColor(this.backColor);
            this.setTextColor(this.textColor);

            applyTypeface(BibleRepository.customTypeface);

            String vtext = this.verse.getText();

            SearchFilter highlight = this.verseView.getHighlight();

            // Fast path: when nothing would decorate the verse, the plain string is shown and the
            // icon indexes are left unchanged.
            if ((this.bookmarkColor == 0) && !this.hasBookmark && !this.hasStar && !this.hasMark && (highlight == null) && (BibleRepository.searchPatterns == null) &&
                    (BibleRepository.readingProgressGreen == null || !BibleRepository.readingProgressGreen.equals(this.verse.getVerse())) &&
                    (BibleRepository.readingProgressRed == null || !BibleRepository.readingProgressRed.equals(this.verse.getVerse())) &&
                    (BibleRepository.readingProgressBlue == null || !BibleRepository.readingProgressBlue.equals(this.verse.getVerse()))) {
                this.setText(vtext);

                this.setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                this.setTextSize(BibleRepository.getCurrentScale());

                return;
            }

            // One placeholder character per icon, later covered by an ImageSpan
            SpannableString stext = new SpannableString(vtext + (this.hasBookmark ? "B" : "") + (this.hasStar ? "N" : "") + (this.hasMark ? "P" : "") +

                            (((BibleRepository.readingProgressGreen != null) && BibleRepository.readingProgressGreen.equals(this.verse.getVerse())) ? "g" : "") +
                            (((BibleRepository.readingProgressRed != null) && BibleRepository.readingProgressRed.equals(this.verse.getVerse())) ? "r" : "") +
                            (((BibleRepository.readingProgressBlue != null) && BibleRepository.readingProgressBlue.equals(this.verse.getVerse())) ? "b" : "")
            );

            // The tint span covers the whole string, including the icon placeholders, and the text
            // color switches to the scheme's contrast color for that tint.
            int bcolor = this.bookmarkColor;
            if (bcolor != 0) {
                stext.setSpan(new BackgroundColorSpan(bcolor), 0, stext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int invColor = BibleRepository.settings.getContrastColor(bcolor);
                this.setTextColor(invColor);
            }

            if ((highlight != null) || (BibleRepository.searchPatterns != null)) {
                // Match offsets are computed on vtext; they remain valid in stext because stext
                // begins with vtext.
                applyHighlights(vtext, stext, highlight);
            }

            // pos walks the placeholders in the same order they were appended. For example, with a
            // 20-character verse, a bookmark and a mark, the bookmark sits at 20, pos becomes 21,
            // and markStart is 21.
            int pos = vtext.length();

            if (this.hasBookmark) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_bookmark_blue);

                // The icon height is the current text scale converted from dp to pixels, and its
                // width is twice that.
                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());

                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                pos++;

                // Equals the bookmark placeholder's index, the same convention as starStart and
                // markStart.
                this.bookmarkStart = pos - 1;
            }

            if (this.hasStar) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_favorite_yellow2);

                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());

                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The star is tappable, so its placeholder index is recorded before pos moves on.
                this.starStart = pos;
                pos++;
            }

            if (this.hasMark) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_favorite_yellow3);

                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());

                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                this.markStart = pos;
                pos++;
            }

            // The reading-progress icons store no index, so a tap on them falls through to the
            // TextView.
            if ((BibleRepository.readingProgressGreen != null) && BibleRepository.readingProgressGreen.equals(this.verse.getVerse())) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_tsk_green);

                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());
                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                pos++;
            }

            if ((BibleRepository.readingProgressRed != null) && BibleRepository.readingProgressRed.equals(this.verse.getVerse())) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_tsk_red);

                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());
                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                pos++;
            }

            // Blue is the last placeholder, so pos does not need to advance afterwards.
            if ((BibleRepository.readingProgressBlue != null) && BibleRepository.readingProgressBlue.equals(this.verse.getVerse())) {
                Drawable image =
                        getResources().getDrawable(R.drawable.ic_tsk_blue);

                int w = AppUtils.dpToPixels(this.getContext(), BibleRepository.getCurrentScale());
                image.setBounds(0, 0, w * 2, w);

                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
                stext.setSpan(span, pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            this.setText(stext);
		}

        // Every branch except the fast path ends here; the fast path applies the same zero left
        // padding and text size before it returns.
        this.setPadding(0, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        this.setTextSize(BibleRepository.getCurrentScale());
	}

    private void applyHighlights(String text, SpannableString stext, SearchFilter highlight) {
        // Each filter pattern must define capturing group 1, because start(1) throws when the
        // group is absent; only that group is painted yellow on black.
        if (highlight != null) {
            for (int j = 0; j < highlight.patterns.size(); j++) {
                Pattern pattern = highlight.patterns.get(j);
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    Integer wordStart = matcher.start(1);
                    Integer wordEnd = matcher.end(1);

                    stext.setSpan(new BackgroundColorSpan(Color.YELLOW), wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stext.setSpan(new ForegroundColorSpan(Color.BLACK), wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        if (BibleRepository.searchPatterns != null) {
            // Fixed palette for search terms, indexed by each pattern's position in
            // BibleRepository.searchPatterns.
            int numBackColors = 10;
            int[] backColors = new int[numBackColors];
            backColors[0] = BibleRepository.defaultTextColor;
            backColors[1] = BibleRepository.errorColor;
            backColors[2] = BibleRepository.grayColor;
            backColors[3] = BibleRepository.blueColor;
            backColors[4] = BibleRepository.darkColor;
            backColors[5] = BibleRepository.lightBlueColor;
            backColors[6] = BibleRepository.pinkColor;
            backColors[7] = BibleRepository.orangeColor;
            backColors[8] = BibleRepository.slateColor;
            backColors[9] = BibleRepository.greyBlueColor;

            int currentPattern = 0;
            // The iteration order of the map's values decides which color each pattern gets; the
            // 11th pattern and any after it reuse backColors[9].
            for (Pattern pattern : BibleRepository.searchPatterns.values()) {
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    int wordStart = matcher.start(1);
                    int wordEnd = matcher.end(1);

                    int backColor;
                    if (currentPattern < numBackColors) {
                        backColor = backColors[currentPattern];
                    } else {
                        backColor = backColors[numBackColors - 1];
                    }
                    stext.setSpan(new BackgroundColorSpan(backColor), wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stext.setSpan(new ForegroundColorSpan(Color.BLACK), wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The counter advances once per pattern, not once per match, so every match of a
                // pattern shares one color.
                currentPattern++;
            }
        }
    }

    private void applyTypeface(Typeface typeface) {
        // The custom typeface is applied only to special books and only when it has loaded;
        // otherwise the current typeface is left as it is.
        if (this.verse.isSpecialBook()) {
            if (typeface != null) {
                this.setTypeface(typeface);
            }
        }
    }

    /**
     * Maps a touch point to the offset of the character under it, clamped into the content area
     * (x = -5 becomes 0). Any exception, such as a missing layout, yields 0.
     */
    private int offsetAt(int xPos, int yPos, TextView widget) {
        try {
            int x = xPos - widget.getTotalPaddingLeft();
            int y = yPos - widget.getTotalPaddingTop();

            if (x < 0) {
                x = 0;
            } else {
                if (x >= widget.getWidth() - widget.getTotalPaddingRight()) {
                    x = widget.getWidth() - widget.getTotalPaddingRight() - 1;
                }
            }

            if (y < 0) {
                y = 0;
            } else {
                if (y >= widget.getHeight() - widget.getTotalPaddingBottom()) {
                    y = widget.getHeight() - widget.getTotalPaddingBottom() - 1;
                }
            }

            // Scroll offsets convert view coordinates into layout coordinates.
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // That is the nearest boundary; when x lies in the character before it, that one is meant.
            if (offset > layout.getLineStart(line)) {
                // For example, if a character spans x from 100 to 120 and the tap is at 115, the
                // nearest boundary is 120, so offset is decremented to that character's own index.
                // min and max make the check work in either text direction.
                float before = layout.getPrimaryHorizontal(offset - 1), at = layout.getPrimaryHorizontal(offset);
                if (Math.min(before, at) <= x && x < Math.max(before, at))
                    offset--;
            }
            return offset;
        } catch (Exception e) {
            return 0;
        }
	}

	/**
	 * Recolors with tinting enabled and re-renders, but keeps the icon flags from the last
	 * setVerse.
	 */
	public void refresh() {
        this.updateColor(true);
		render();
	}

	/**
	 * Stores the new colors and re-renders; enableColor false removes the tag or favorite tint.
	 */
	public void update(int selectedColor, int textColor, int backColor, boolean enableColor) {
        this.selectedColor = selectedColor;
        this.textColor = textColor;
        this.backColor = backColor;
        this.updateColor(enableColor);
		render();
	}

    /**
     * A separator becomes a full-width bar 2 pixels tall. Both layouts keep a right margin of
     * VerseView.numberWidth dp.
     */
    public void applyLayout(boolean separator) {
        LinearLayout.LayoutParams params;

        int d = AppUtils.dpToPixels(this.getContext().getApplicationContext(), VerseView.numberWidth);
        if (separator) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, d, 0);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, d, 0);
        }
        this.setLayoutParams(params);
    }

	/**
	 * The flags must be computed before render, because render reads them to choose placeholders
	 * and icons.
	 */
	public void setVerse(Bookmark verse, VerseView verseView) {
        this.verse = verse;
		this.verseView = verseView;

		this.updateBookmarkFlag();
        this.updateColor(true);
		this.updateStar();
        this.updateMark();
		this.render();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on a recorded icon index is consumed; any other ACTION_DOWN falls through into
		// the ACTION_MOVE case and reaches super.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				int offset = offsetAt((int) event.getX(), (int) event.getY(), this);
				if (hasBookmark && (offset == this.bookmarkStart)) {
					listener.showBookmarkChoices(this.verse.getVerse());
					return true;
				} else if (hasStar && (offset == this.starStart)) {
					listener.openVerseNotes(this.verse.getVerse());
					return true;
				} else if (hasMark && (offset == this.markStart)) {
					listener.showVersePhotos(this.verse.getVerse());
					return true;
				}

			case MotionEvent.ACTION_MOVE:
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
				return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
