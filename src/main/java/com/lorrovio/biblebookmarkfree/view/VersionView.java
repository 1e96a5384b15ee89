/*
 * Shows a titled text block, such as a passage in another version, as a title TextView above a
 * body TextView. When a reference is set, the body's angle-bracketed tokens become colored,
 * tappable links. Each link tap passes the stored reference, version info and the token text to
 * the listener. init can rebuild the view at any time, and the apply methods recolor it from the
 * shared color scheme.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.ColorScheme;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionView extends LinearLayout  {
	private TextView titleView;
	private TextView bodyView;
	
    /**
     * versionInfo decides which typeface is used, and reference decides whether the body is
     * linkified; both are read at the time they are used.
     */
    private VerseRef versionInfo = null;
    private VerseListener listener = null;
    private String reference = null;
    private int backgroundColor = 0;

    /**
     * Every bracketed token gets a click span and a number-colored span over its full range,
     * brackets included.
     */
    private SpannableStringBuilder linkify(String inputText) {
        // The lazy quantifier keeps tokens separate: in "a <x> b <y>" it matches "<x>" and "<y>",
        // not one span from the first bracket to the last.
        String patternString = "<.*?>";
        Pattern linkPattern = Pattern.compile(patternString);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);

        Matcher matcher = linkPattern.matcher(inputText);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    TextView tv = (TextView)view;
                    Spanned s = (Spanned) tv.getText();

                    // Strip the enclosing angle brackets from the tapped link
                    String match = s.subSequence(s.getSpanStart(this)+1, s.getSpanEnd(this)-1).toString();

                    // The listener is read when the tap happens, so it must be non-null by then or
                    // the tap throws.
                    VersionView.this.listener.openStrongNumber(VersionView.this.reference, VersionView.this.versionInfo, match);
                }
            };

            ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan numberColorSpan = new ForegroundColorSpan(BibleRepository.settings.numberColor);
            ssb.setSpan(numberColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return ssb;
    }

    public void hideTitle() {
        this.titleView.setVisibility(GONE);
    }

    /**
     * The XML constructor passes no reference, so the body stays plain text until setReference and
     * setBody are called.
     */
    public VersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String title = "";
        init(context, null, title, null, null, null);
    }

    public void applyTheme() {
        ColorScheme scheme = BibleRepository.settings;
        applyColors(scheme.noteColor, scheme.backgroundColor, scheme.headingColor, scheme.numberColor);
    }

    /**
     * The body background uses titleBackColor, not backColor. The second typeface applies when
     * versionInfo is null or is a special book.
     */
    public void applyColors(int titleColor, int backColor, int titleBackColor, int bodyColor) {
        this.backgroundColor = backColor;
        this.setBackgroundColor(backColor);

        this.titleView.setTextSize(BibleRepository.getCurrentScale() / 2);
        this.titleView.setTextColor(titleColor);
        this.titleView.setBackgroundColor(titleBackColor);

        this.bodyView.setTextSize(BibleRepository.getCurrentScale());
        this.bodyView.setTextColor(bodyColor);
        this.bodyView.setBackgroundColor(titleBackColor);

        if ((this.versionInfo == null) || this.versionInfo.isSpecialBook()) {
            if (BibleRepository.secondTypeface != null) {
                this.titleView.setTypeface(BibleRepository.secondTypeface);
                this.bodyView.setTypeface(BibleRepository.secondTypeface);
            }
        }
    }

    /**
     * Restores the stored background color and sets the body to the number and heading colors.
     * Unlike applyColors, it uses customTypeface and requires versionInfo to be non-null.
     */
    public void applyAltColors() {
        this.setBackgroundColor(this.backgroundColor);

        this.bodyView.setTextColor(BibleRepository.settings.numberColor);
        this.bodyView.setBackgroundColor(BibleRepository.settings.headingColor);

        if (this.versionInfo.isSpecialBook()) {
            if (BibleRepository.customTypeface != null) {
                this.bodyView.setTypeface(BibleRepository.customTypeface);
            }
        }
    }

    /**
     * Only stores the color; it takes effect at the next applyAltColors.
     */
    public void setBgColor(int backColor) {
        this.backgroundColor = backColor;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setBodyMaxLines(int maxLines) {
        this.bodyView.setMaxLines(maxLines);
    }

    public void setListener(VerseListener listener) {
        this.listener = listener;
    }

    public void setVersionInfo(VerseRef versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * setReference must come before this call for links to appear. The movement method is what
     * delivers taps to the ClickableSpans.
     */
    public void setBody(String body) {
        if (this.reference != null) {
            this.bodyView.setText(linkify(body));
            this.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            this.bodyView.setText(body);
        }
    }

	/**
	 * Removes any existing children, so calling init again rebuilds the title and body from
	 * scratch. The fields are assigned before setBody, which reads reference.
	 */
	public void init(Context context, String reference, String title, String body, VerseRef versionInfo, VerseListener listener) {
        this.removeAllViewsInLayout();
        this.backgroundColor = BibleRepository.settings.backgroundColor;
        this.reference = reference;
        this.versionInfo = versionInfo;
        this.listener = listener;

		this.setOrientation(VERTICAL);
        this.setBackgroundColor(BibleRepository.settings.backgroundColor);
        // This needs to match the config in VerseView
		LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The same margin object is used for both children, indenting them by the verse-number
        // width on each side.
        final int d = AppUtils.dpToPixels(context.getApplicationContext(), VerseView.numberWidth);
        myParams.setMargins(d, 0, d, 0);

        this.titleView = new TextView(context.getApplicationContext());
        this.titleView.setText(title);
        // The title is drawn at half the current text scale.
        this.titleView.setTextSize(BibleRepository.getCurrentScale() / 2);
        this.titleView.setTextColor(BibleRepository.settings.noteColor);
        this.titleView.setBackgroundColor(BibleRepository.settings.headingColor);
        this.titleView.setGravity(Gravity.BOTTOM);

        if ((this.versionInfo == null) || this.versionInfo.isSpecialBook()) {
            if (BibleRepository.secondTypeface != null) {
                this.titleView.setTypeface(BibleRepository.secondTypeface);
            }
        }

		this.addView(this.titleView, myParams);

		this.bodyView = new TextView(context.getApplicationContext());
        setBody(body);
		this.bodyView.setTextSize(BibleRepository.getCurrentScale());
		this.bodyView.setTextColor(BibleRepository.settings.numberColor);
		this.bodyView.setBackgroundColor(BibleRepository.settings.headingColor);

        this.bodyView.setLineSpacing(BibleRepository.verseTextLineSpacing, 1);

        if ((this.versionInfo == null) || this.versionInfo.isSpecialBook()) {
            if (BibleRepository.secondTypeface != null) {
                this.bodyView.setTypeface(BibleRepository.secondTypeface);
            }
        }

		this.addView(this.bodyView, myParams);
	}

	public VersionView(Context context, String reference, String title, String body, VerseRef versionInfo, VerseListener listener) {
		super(context);

        init(context, reference, title, body, versionInfo, listener);
	}
}
