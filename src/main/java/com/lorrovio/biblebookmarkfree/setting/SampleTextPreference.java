/*
 * Preference row that previews the text styles: a Bible header, an inline header, a verse of Bible
 * text and a version block, drawn with the current theme colours. onCreateView inflates the
 * layout, keeps references to its four views, fills them with sample bookmarks and resource
 * strings, then styles them. refreshStyles can be called again after the colour settings change to
 * restyle the same views without rebuilding them. The preference stores no value, so both value
 * hooks do nothing.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark.BookmarkKind;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.view.VerseView;
import com.lorrovio.biblebookmarkfree.view.VersionView;

public class SampleTextPreference extends Preference {
    public SampleTextPreference(Context context) {
        super(context);
    }

    /**
     * These four views are null until onCreateView runs, which is why refreshStyles checks each
     * one.
     */
    private VerseView bibleHeaderView;
    private VerseView inlineHeaderView;
    private VerseView bibleTextView;
    private VersionView versionView;

    /**
     * The Bible header and the verse text use the highlight colour and the inline header uses the
     * bookmark colour; all three share the link, background and text colours, and the version
     * block applies its own theme.
     */
    public void refreshStyles() {
        if (bibleHeaderView != null) {
            bibleHeaderView.updateStyle(
                    BibleRepository.settings.highlightColor,
                    BibleRepository.settings.linkColor,
                    BibleRepository.settings.backgroundColor,
                    BibleRepository.settings.textColor, false);
        }

        if (inlineHeaderView != null) {
            inlineHeaderView.updateStyle(
                    BibleRepository.settings.bookmarkColor,
                    BibleRepository.settings.linkColor,
                    BibleRepository.settings.backgroundColor,
                    BibleRepository.settings.textColor, false);
        }

        if (bibleTextView != null) {
            bibleTextView.updateStyle(
                    BibleRepository.settings.highlightColor,
                    BibleRepository.settings.linkColor,
                    BibleRepository.settings.backgroundColor,
                    BibleRepository.settings.textColor, false);
        }

        if (versionView != null) {
            versionView.applyTheme();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sampleTextLayout = layoutInflater.inflate(
                R.layout.preference_sample_texts, null);

        bibleHeaderView = (VerseView) sampleTextLayout
                .findViewById(R.id.preview_bible_header);

        inlineHeaderView = (VerseView) sampleTextLayout
                .findViewById(R.id.preview_inline_header);

        bibleTextView = (VerseView) sampleTextLayout
                .findViewById(R.id.preview_bible_text);

        versionView = (VersionView) sampleTextLayout
                .findViewById(R.id.preview_version_view);

        // Both header samples use verse 0 of PSM 119 and only the kind differs; the Bible text
        // sample uses verse 105.
        Bookmark bmBibleHeader = new Bookmark(new VerseRef("PSM", 119, 0),
                sampleTextLayout.getResources().getString(R.string.BookSelectionTitleText),
                BookmarkKind.BibleHeader);
        bibleHeaderView.setVerse(bmBibleHeader);

        Bookmark bmInlineHeader = new Bookmark(new VerseRef("PSM", 119, 0),
                sampleTextLayout.getResources().getString(
                        R.string.VersionPreviewText),
                BookmarkKind.InlineHeader);
        inlineHeaderView.setVerse(bmInlineHeader);

        Bookmark bmBibleText = new Bookmark(new VerseRef("PSM", 119, 105),
                sampleTextLayout.getResources().getString(R.string.PreviewUserGuideText),
                BookmarkKind.BibleText);
        bibleTextView.setVerse(bmBibleText);

        // The version block takes its title and body from resources instead of a bookmark.
        versionView.setTitle(sampleTextLayout.getResources().getString(R.string.BibleVersionStyle));
        versionView.setBody(sampleTextLayout.getResources().getString(R.string.VersionText));

        // Styling runs after the content is set, so a newly created row shows the current colours
        // at once.
        refreshStyles();

        return sampleTextLayout;
    }

    public SampleTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleTextPreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty because this preference persists nothing.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returning null means no default value is read from the XML attributes.
        return null;
    }
}
