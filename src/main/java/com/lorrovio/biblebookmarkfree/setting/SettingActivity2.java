/*
 * Settings screen that loads R.xml.preference, fills each widget from static fields of
 * BibleRepository in onCreate, and writes user edits straight back into those fields through the
 * single onPreferenceChange dispatcher. Keys are routed to small apply methods, or to help methods
 * that show a dialog and reject the change. Theme changes reload BibleRepository.settings and push
 * the new colours into the colour pickers as defaults. After every change the sample preview and
 * the list are refreshed. Two session flags go back to the caller as intent extras when
 * onBackPressed finishes the screen, and onPause calls SettingsUtil.savePreferences.
 */
package com.lorrovio.biblebookmarkfree.setting;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the change listener for every preference it sets up, so all edits pass
 * through onPreferenceChange; returning false there leaves the preference at its previous value.
 */
public class SettingActivity2 extends AppCompatPreferenceActivity implements Preference.OnPreferenceChangeListener {
    // Both flags are reported back to the caller when leaving this screen.
    private boolean colorChanged = false;
    /**
     * Nothing resets either flag during the activity's life, so a colour change early in the
     * session is still reported after later unrelated edits.
     */
    private boolean appLanguageChanged = false;

    // Apply the chosen app language to this Activity.
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs once, when the activity is created, so changing localeCode later
        // on this screen does not relocalise this instance; after an AppLanguage change the screen
        // is closed, and only contexts attached afterwards pick up the new code.
        Context wrapped = LocaleContextWrapper.wrapWithLanguage(newBase, BibleRepository.localeCode);
        super.attachBaseContext(wrapped);
    }

    /**
     * Each checkbox setup looks its key up, does nothing when the XML lacks that preference,
     * registers this activity as listener and shows the current BibleRepository value; this box's
     * changes go to showBuiltInHeaderFirstHelp, which rejects them, so displayBuiltInHeaderFirst
     * is only shown and never written from this screen.
     */
    public void setupBuiltInHeaderFirstPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.displayBuiltInHeaderFirst);
        }
    }

    /**
     * Changes to this box reach showBuiltInHeaderHelp and are rejected, so displayBuiltInHeader is
     * displayed here but never written.
     */
    public void setupBuiltInHeaderPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.displayBuiltInHeader);
        }
    }

    /**
     * Like the other help-backed boxes, displayInlineHeader is only displayed;
     * showInlineHeaderHelp rejects every change.
     */
    public void setupInlineHeaderPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.displayInlineHeader);
        }
    }

    /**
     * displayVerseNumber is only displayed; showVerseNumberHelp rejects every change.
     */
    public void setupVerseNumberPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.displayVerseNumber);
        }
    }

    /**
     * useBuiltInHeader is only displayed; showUseBuiltInHeaderHelp rejects every change.
     */
    public void setupUseBuiltInHeaderPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.useBuiltInHeader);
        }
    }

    /**
     * Unlike the help-backed boxes, SideBySideReference changes are accepted and written to
     * includeSideBySideReference by applySideBySide.
     */
    public void setupSideBySidePreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.includeSideBySideReference);
        }
    }

    /**
     * stayAwake is an int flag: any positive value shows as checked, e.g. 2 checks the box, and
     * applyStayAwake writes back only 1 or 0.
     */
    private void setupStayAwakePreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.stayAwake > 0);
        }
    }

    /**
     * Same int-flag convention as StayAwake: checked when enableVerseScroll is above 0, written
     * back as 1 or 0 by applyVerseScroll.
     */
    private void setupVerseScrollPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.enableVerseScroll > 0);
        }
    }

    /**
     * Same int-flag convention, read from enablePageUpDown and written by applyPageUpDown.
     */
    private void setupPageUpDownPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.enablePageUpDown > 0);
        }
    }

    /**
     * Same int-flag convention, read from enableChapterScroll and written by applyChapterScroll.
     */
    private void setupChapterScrollPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.enableChapterScroll > 0);
        }
    }

    /**
     * Same int-flag convention, read from leaveBookmarkPageUponOpen and written by
     * applyLeaveBookmark.
     */
    private void setupLeaveBookmarkPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setChecked(BibleRepository.leaveBookmarkPageUponOpen > 0);
        }
    }

    private void setupShowStrongPreference(String str) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(str);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(this);
            // A change to this checkbox shows a dialog and is rejected, so the box keeps showing
            // showChineseEnglishStrongDictionary.
            checkBoxPreference.setChecked(BibleRepository.showChineseEnglishStrongDictionary);
        }
    }

    /**
     * The picker is given the current path, and the summary shows a display name resolved in
     * AppUtils.defaultLocale; a null path sets an empty summary instead.
     */
    private void setupMainFontPreference(String str) {
        FontPreference fontPreference = (FontPreference) findPreference(str);
        if (fontPreference != null) {
            fontPreference.setOnPreferenceChangeListener(this);
            fontPreference.setSelectedFont(BibleRepository.customFontPath);
            String customFontPath = BibleRepository.customFontPath;
            if (customFontPath != null) {
                fontPreference.setSummary(PathNameResolver.resolveDisplayName(customFontPath, AppUtils.defaultLocale));
            } else {
                fontPreference.setSummary("");
            }
        }
    }

    /**
     * Mirrors setupMainFontPreference for secondFontPath; onPreferenceChange repeats the same
     * summary logic after setSecondFontPath.
     */
    private void setupSubFontPreference(String str) {
        FontPreference fontPreference = (FontPreference) findPreference(str);
        if (fontPreference != null) {
            fontPreference.setOnPreferenceChangeListener(this);
            fontPreference.setSelectedFont(BibleRepository.secondFontPath);
            String secondFontPath = BibleRepository.secondFontPath;
            if (secondFontPath != null) {
                fontPreference.setSummary(PathNameResolver.resolveDisplayName(secondFontPath, AppUtils.defaultLocale));
            } else {
                fontPreference.setSummary("");
            }
        }
    }

    /**
     * Only preselects the current localeCode; the summary text for this preference is set at the
     * end of onCreate.
     */
    private void setupAppLanguagePreference(String str) {
        AppLanguagePreference appLanguagePreference = (AppLanguagePreference) findPreference(str);
        if (appLanguagePreference != null) {
            appLanguagePreference.setOnPreferenceChangeListener(this);
            appLanguagePreference.setSelectedLanguage(BibleRepository.localeCode);
        }
    }

    /**
     * Used for keys that need only the listener, such as the seek bars, the theme list and toggle,
     * and the scripture language list; for the font and language keys it re-registers the same
     * listener that the typed setup also registers.
     */
    private void setupPreference(String str) {
        Preference preference = findPreference(str);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * The current in-memory colour becomes the picker's default value; colour edits are then
     * routed to onPreferenceChange.
     */
    private void setupColorPreference(String str, int color) {
        ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findPreference(str);
        if (colorPickerPreference != null) {
            colorPickerPreference.setDefaultValue(new Integer(color));
            colorPickerPreference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Same default update without registering a listener, used after a theme change so each
     * picker's default follows the colours just loaded into BibleRepository.settings.
     */
    private void setColorDefault(String str, int color) {
        ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findPreference(str);
        if (colorPickerPreference != null) {
            colorPickerPreference.setDefaultValue(new Integer(color));
        }
    }

    // Refresh the sample_text preview so color/theme changes are visible
    private void refreshSampleText() {
        // Looked up by key on each call; when the XML has no sample_text preference this does
        // nothing.
        SampleTextPreference samplePreference = (SampleTextPreference) findPreference("sample_text");
        if (samplePreference != null) {
            samplePreference.refreshStyles();
        }
    }

    /**
     * Called after every preference change; only adapters that extend BaseAdapter are notified,
     * and any exception thrown while notifying is swallowed so the preference change still
     * completes.
     */
    private void refreshListView() {
        ListView listView = findViewById(android.R.id.list);
        if (listView != null) {
            try {
                // Try to cast to BaseAdapter if possible for notifyDataSetChanged
                android.widget.Adapter adapter = listView.getAdapter();
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * obj is the selected theme index as an Integer; e.g. index 2 sets darkBackground to true and
     * loads scheme 2.
     */
    private boolean applyColorTheme(Preference preference, Object obj) {
        int intValue = ((Integer) obj).intValue();
        // Only theme index 0 clears darkBackground. Every other index sets it.
        if (intValue == 0) {
            BibleRepository.darkBackground = false;
        } else {
            BibleRepository.darkBackground = true;
        }
        // The scheme is loaded before the pickers are updated, because setColorDefault reads the
        // freshly loaded fields; the key-to-field pairs match the ones in onPreferenceChange.
        BibleRepository.settings.loadColorScheme(intValue);
        setColorDefault("COLOR_Header", BibleRepository.settings.highlightColor);
        setColorDefault("COLOR_InlineHeader", BibleRepository.settings.bookmarkColor);
        setColorDefault("COLOR_VerseNumber", BibleRepository.settings.linkColor);
        setColorDefault("COLOR_MainVerseForeground", BibleRepository.settings.textColor);
        setColorDefault("COLOR_MainVerseBackground", BibleRepository.settings.backgroundColor);
        setColorDefault("COLOR_VersionName", BibleRepository.settings.noteColor);
        setColorDefault("COLOR_SubVerseForeground", BibleRepository.settings.numberColor);
        setColorDefault("COLOR_SubVerseBackground", BibleRepository.settings.headingColor);
        // Ensure dependent UI members update
        refreshSampleText();
        // This path sets colorChanged itself, so the ColorThemeList branch in onPreferenceChange
        // does not set it again.
        colorChanged = true;
        return true;
    }

    private boolean applyBlackWhiteTheme(Preference preference, Object obj) {
        // Checking and unchecking the box alike flip darkBackground and re-apply the theme, so each tap
        // switches between the light and the dark colours.
        BibleRepository.darkBackground = !BibleRepository.darkBackground;
        // The colours are rebuilt from the already flipped darkBackground, so these two lines must
        // stay in this order; the same eight pickers then receive the new values as defaults.
        BibleRepository.settings.initDefaultColors(BibleRepository.darkBackground, true);
        setColorDefault("COLOR_Header", BibleRepository.settings.highlightColor);
        setColorDefault("COLOR_InlineHeader", BibleRepository.settings.bookmarkColor);
        setColorDefault("COLOR_VerseNumber", BibleRepository.settings.linkColor);
        setColorDefault("COLOR_MainVerseForeground", BibleRepository.settings.textColor);
        setColorDefault("COLOR_MainVerseBackground", BibleRepository.settings.backgroundColor);
        setColorDefault("COLOR_VersionName", BibleRepository.settings.noteColor);
        setColorDefault("COLOR_SubVerseForeground", BibleRepository.settings.numberColor);
        setColorDefault("COLOR_SubVerseBackground", BibleRepository.settings.headingColor);
        // update preview when toggling black/white
        refreshSampleText();
        return true;
    }

    private void applyVerseScroll(Preference preference, Object obj) {
        // The int flags store 1 for checked and 0 for unchecked; obj is the Boolean that a
        // CheckBoxPreference supplies.
        BibleRepository.enableVerseScroll = ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    private void applyChapterScroll(Preference preference, Object obj) {
        BibleRepository.enableChapterScroll = ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    private void applyPageUpDown(Preference preference, Object obj) {
        BibleRepository.enablePageUpDown = ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    private void applyLeaveBookmark(Preference preference, Object obj) {
        BibleRepository.leaveBookmarkPageUponOpen = ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    private void applyStayAwake(Preference preference, Object obj) {
        BibleRepository.stayAwake = ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    private void applySideBySide(Preference preference, Object obj) {
        // includeSideBySideReference is a plain boolean, unlike the int flags above.
        BibleRepository.includeSideBySideReference = ((Boolean) obj).booleanValue();
    }

    /**
     * All five header and verse-number help handlers show the same dialog, with the same string
     * resource and the ShowAlternateStrongLanguage key, and return false so the checkbox keeps its
     * previous state.
     */
    private boolean showBuiltInHeaderHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private boolean showBuiltInHeaderFirstHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private boolean showUseBuiltInHeaderHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private boolean showInlineHeaderHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private boolean showVerseNumberHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private void applyFontSize(Preference preference, Object obj) {
        // The seek bar progress is a percentage turned into a 0 to 1 fraction, e.g. progress 50
        // passes 0.5; onCreate fills the bar from where currentScale sits between minSize and
        // maxSize.
        BibleRepository.interpolateSize(((double) ((Integer) obj).intValue()) / 100.0d);
    }

    private void applyMainVersionSpacing(Preference preference, Object obj) {
        // Spacing values are stored as the raw progress, with no scaling, and onCreate puts them
        // back on the bars the same way.
        BibleRepository.mainVersionSpacing = ((Integer) obj).intValue();
    }

    private void applySubVersionSpacing(Preference preference, Object obj) {
        BibleRepository.subVersionSpacing = ((Integer) obj).intValue();
    }

    private void applyVerseTextLineSpacing(Preference preference, Object obj) {
        BibleRepository.verseTextLineSpacing = ((Integer) obj).intValue();
    }

    private boolean showStrongLanguageHelp(Preference preference, Object obj) {
        SettingsUtil.showShareDialog(this, R.string.alert_help_desc_strong_type,
                "ShowAlternateStrongLanguage");
        return false;
    }

    private Map<String, String> buildLanguageMap() {
        // A LinkedHashMap keeps insertion order, so the entries and entry values built from it in
        // onCreate line up index by index, and findLanguageIndex counts positions in that same
        // order: en 0, zh-rTW 1, zh-rCN 2, ko 3.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        // Language names are rendered in the app's current localeCode, so the list labels follow
        // the app language rather than the scripture language.
        Locale displayLocale = LocaleUtils.toLocale(BibleRepository.localeCode);
        linkedHashMap.put("en", LocaleUtils.getLanguageName("en", LocaleUtils.toLocale("en"), displayLocale));
        linkedHashMap.put("zh-rTW", LocaleUtils.getLanguageName("zh-rTW", LocaleUtils.toLocale("zh-rTW"), displayLocale));
        linkedHashMap.put("zh-rCN", LocaleUtils.getLanguageName("zh-rCN", LocaleUtils.toLocale("zh-rCN"), displayLocale));
        linkedHashMap.put("ko", LocaleUtils.getLanguageName("ko", LocaleUtils.toLocale("ko"), displayLocale));
        return linkedHashMap;
    }

    /**
     * Returns the position of assetLanguage among the map keys, compared case-insensitively; e.g.
     * "ZH-RCN" gives 2. An unmatched code falls back to 0, the en entry, and assetLanguage must be
     * non-null or equalsIgnoreCase throws.
     */
    private int findLanguageIndex() {
        int i = 0;
        Iterator<String> it = buildLanguageMap().keySet().iterator();
        while (it.hasNext()) {
            if (BibleRepository.assetLanguage.equalsIgnoreCase(it.next())) {
                return i;
            }
            i++;
        }
        return 0;
    }

    private void applyScriptureLanguage(Preference preference, Object obj) {
        // assetLanguage is set first because findLanguageIndex and the summary below both read it.
        BibleRepository.assetLanguage = (String) obj;
        ListPreference listPreference = (ListPreference) findPreference("ScriptureCategoryLanguage");
        if (listPreference != null) {
            listPreference.setValueIndex(findLanguageIndex());
            Locale languageLocale = LocaleUtils.toLocale(BibleRepository.assetLanguage);
            // The summary names the language in that language itself, by passing its own locale
            // for both locale arguments.
            listPreference.setSummary(LocaleUtils.getLanguageName(BibleRepository.assetLanguage, languageLocale, languageLocale));
        }
        // The tag group name is recomputed and the system tag groups are reloaded for the new
        // language; a failure only shows an error dialog, and the change is still accepted.
        BibleRepository.getTagGroups().setName(BibleRepository.getAppLanguageName(this));
        try {
            BibleRepository.loadSystemTagGroups(this, true);
        } catch (Exception e) {
            AppUtils.createErrorDialog(this, e).show();
        }
    }

    // Handle Preference Changes
    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Keys are matched case-insensitively down one if-else chain; a key that matches nothing
        // changes no state and is accepted.
        String key = preference.getKey();
        // This stays true unless a help handler rejects the change.
        boolean result = true;

        // The eight scheme colours write to BibleRepository.settings and mark colorChanged; the
        // seven highlight colours below write separate BibleRepository fields and leave the flag
        // untouched.
        if (key.equalsIgnoreCase("COLOR_Header")) {
            BibleRepository.settings.highlightColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_InlineHeader")) {
            BibleRepository.settings.bookmarkColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_VerseNumber")) {
            BibleRepository.settings.linkColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_MainVerseForeground")) {
            BibleRepository.settings.textColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_MainVerseBackground")) {
            BibleRepository.settings.backgroundColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_VersionName")) {
            BibleRepository.settings.noteColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_SubVerseForeground")) {
            BibleRepository.settings.numberColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_SubVerseBackground")) {
            BibleRepository.settings.headingColor = ((Integer) obj).intValue();
            colorChanged = true;
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor1")) {
            BibleRepository.highlightColor1 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor2")) {
            BibleRepository.highlightColor2 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor3")) {
            BibleRepository.highlightColor3 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor4")) {
            BibleRepository.highlightColor4 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor5")) {
            BibleRepository.highlightColor5 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor6")) {
            BibleRepository.highlightColor6 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("COLOR_HighlightColor7")) {
            BibleRepository.highlightColor7 = ((Integer) obj).intValue();
        } else if (key.equalsIgnoreCase("UseBuiltInHeader")) {
            result = showUseBuiltInHeaderHelp(preference, obj);
        } else if (key.equalsIgnoreCase("SideBySideReference")) {
            applySideBySide(preference, obj);
        } else if (key.equalsIgnoreCase("EnableVerseScroll")) {
            applyVerseScroll(preference, obj);
        } else if (key.equalsIgnoreCase("EnableChapterScroll")) {
            applyChapterScroll(preference, obj);
        } else if (key.equalsIgnoreCase("EnablePageUpDown")) {
            applyPageUpDown(preference, obj);
        } else if (key.equalsIgnoreCase("LeaveBookmarkPageUponOpen")) {
            applyLeaveBookmark(preference, obj);
        } else if (key.equalsIgnoreCase("ToggleBlackWhiteTheme")) {
            // applyBlackWhiteTheme always returns true, so this branch always sets colorChanged.
            result = applyBlackWhiteTheme(preference, obj);
            if (result) colorChanged = true;
        } else if (key.equalsIgnoreCase("ColorThemeList")) {
            result = applyColorTheme(preference, obj);
        } else if (key.equalsIgnoreCase("DisplayBuiltInHeader")) {
            result = showBuiltInHeaderHelp(preference, obj);
        } else if (key.equalsIgnoreCase("DisplayInlineHeader")) {
            result = showInlineHeaderHelp(preference, obj);
        } else if (key.equalsIgnoreCase("DisplayVerseNumber")) {
            result = showVerseNumberHelp(preference, obj);
        } else if (key.equalsIgnoreCase("DisplayBuiltInHeaderFirst")) {
            result = showBuiltInHeaderFirstHelp(preference, obj);
        } else if (key.equalsIgnoreCase("FontSizeSeekBar")) {
            applyFontSize(preference, obj);
        } else if (key.equalsIgnoreCase("MainVersionSpacingSeekBar")) {
            applyMainVersionSpacing(preference, obj);
        } else if (key.equalsIgnoreCase("SubVersionSpacingSeekBar")) {
            applySubVersionSpacing(preference, obj);
        } else if (key.equalsIgnoreCase("VerseTextLineSpacingSeekBar")) {
            applyVerseTextLineSpacing(preference, obj);
        } else if (key.equalsIgnoreCase("ScriptureCategoryLanguage")) {
            applyScriptureLanguage(preference, obj);
        } else if (key.equalsIgnoreCase("StayAwake")) {
            applyStayAwake(preference, obj);
        } else if (key.equalsIgnoreCase("MainVersionFontPath")) {

            // The summary reads customFontPath back after setFontPath instead of using obj, so it
            // shows whatever setFontPath stored; a null result clears the summary.
            BibleRepository.setFontPath((String) obj);
            String fp = BibleRepository.customFontPath;
            if (fp != null) {
                preference.setSummary(PathNameResolver.resolveDisplayName(fp, AppUtils.defaultLocale));
            } else {
                preference.setSummary("");
            }
        } else if (key.equalsIgnoreCase("SubVersionFontPath")) {

            // Same read-back pattern as the main font path, through secondFontPath.
            BibleRepository.setSecondFontPath((String) obj);
            String fp2 = BibleRepository.secondFontPath;
            if (fp2 != null) {
                preference.setSummary(PathNameResolver.resolveDisplayName(fp2, AppUtils.defaultLocale));
            } else {
                preference.setSummary("");
            }
        } else if (key.equalsIgnoreCase("AppLanguage")) {
            String newLang = (String) obj;
            // A null selection falls back to currentLanguage, so this branch never sets localeCode
            // to null.
            if (newLang == null) {
                newLang = BibleRepository.currentLanguage;
            }
            BibleRepository.localeCode = newLang;
            appLanguageChanged = true;
            // The screen closes at once and returns Ret_AppLanguageChanged as true; the refresh
            // calls below still run before this method returns true.
            onBackPressed();
        } else if (key.equalsIgnoreCase("ShowAlternateStrongLanguage")) {
            result = showStrongLanguageHelp(preference, obj);
        }

        // Refresh the sample text preview and the list after any setting change
        refreshSampleText();
        refreshListView();

        return result;
    }

    @Override
    public void onBackPressed() {
        Intent retIntent = new Intent();
        // Ret_NeedRestart is always false from this screen; the other two extras carry the flags
        // gathered since onCreate, and the result is RESULT_OK whether or not anything changed.
        retIntent.putExtra("Ret_NeedRestart", false);
        retIntent.putExtra("Ret_ColorChanged", colorChanged);
        retIntent.putExtra("Ret_AppLanguageChanged", appLanguageChanged);
        setResult(RESULT_OK, retIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If BibleRepository.init throws, an error dialog is shown and onCreate returns before any
        // preference is loaded, so the screen stays empty.
        try {
            super.onCreate(savedInstanceState);
            BibleRepository.init(this);
        } catch (Exception e) {
            AppUtils.createErrorDialog(this, e).show();
            return;
        }
        addPreferencesFromResource(R.xml.preference);
        // Each colour picker starts with the current value as its default; scheme colours come
        // from BibleRepository.settings, highlight colours straight from BibleRepository.
        setupColorPreference("COLOR_Header", BibleRepository.settings.highlightColor);
        setupColorPreference("COLOR_InlineHeader", BibleRepository.settings.bookmarkColor);
        setupColorPreference("COLOR_VerseNumber", BibleRepository.settings.linkColor);
        setupColorPreference("COLOR_MainVerseForeground", BibleRepository.settings.textColor);
        setupColorPreference("COLOR_MainVerseBackground", BibleRepository.settings.backgroundColor);
        setupColorPreference("COLOR_VersionName", BibleRepository.settings.noteColor);
        setupColorPreference("COLOR_SubVerseForeground", BibleRepository.settings.numberColor);
        setupColorPreference("COLOR_SubVerseBackground", BibleRepository.settings.headingColor);
        setupColorPreference("COLOR_HighlightColor1", BibleRepository.highlightColor1);
        setupColorPreference("COLOR_HighlightColor2", BibleRepository.highlightColor2);
        setupColorPreference("COLOR_HighlightColor3", BibleRepository.highlightColor3);
        setupColorPreference("COLOR_HighlightColor4", BibleRepository.highlightColor4);
        setupColorPreference("COLOR_HighlightColor5", BibleRepository.highlightColor5);
        setupColorPreference("COLOR_HighlightColor6", BibleRepository.highlightColor6);
        setupColorPreference("COLOR_HighlightColor7", BibleRepository.highlightColor7);
        setupStayAwakePreference("StayAwake");
        setupBuiltInHeaderPreference("DisplayBuiltInHeader");
        setupInlineHeaderPreference("DisplayInlineHeader");
        setupUseBuiltInHeaderPreference("UseBuiltInHeader");
        setupVerseNumberPreference("DisplayVerseNumber");
        setupBuiltInHeaderFirstPreference("DisplayBuiltInHeaderFirst");
        setupSideBySidePreference("SideBySideReference");
        setupVerseScrollPreference("EnableVerseScroll");
        setupChapterScrollPreference("EnableChapterScroll");
        setupPageUpDownPreference("EnablePageUpDown");
        setupLeaveBookmarkPreference("LeaveBookmarkPageUponOpen");
        setupShowStrongPreference("ShowAlternateStrongLanguage");
        setupPreference("ToggleBlackWhiteTheme");
        setupPreference("FontSizeSeekBar");
        setupPreference("MainVersionSpacingSeekBar");
        setupPreference("SubVersionSpacingSeekBar");
        setupPreference("VerseTextLineSpacingSeekBar");
        setupPreference("ScriptureCategoryLanguage");
        setupPreference("ColorThemeList");
        setupMainFontPreference("MainVersionFontPath");
        setupPreference("MainVersionFontPath");
        setupPreference("SubVersionFontPath");
        setupSubFontPreference("SubVersionFontPath");
        setupPreference("AppLanguage");
        setupAppLanguagePreference("AppLanguage");
        // These lookups are cast without a null check, so R.xml.preference must define the four
        // seek bars, the scripture language list and AppLanguage.
        SeekBarPreference seekBarPreference = (SeekBarPreference) findPreference("FontSizeSeekBar");
        int minSize = BibleRepository.minSize;
        // Progress is currentScale's position between minSize and maxSize as a percentage: with
        // minSize 10, maxSize 30 and currentScale 20 it is (10 / 20) * 100 = 50, and the int cast
        // truncates, so 19.5 becomes 19.
        seekBarPreference.setProgress((int) ((((double) (BibleRepository.currentScale - minSize)) / ((double) (BibleRepository.maxSize - minSize))) * 100.0d));
        ((SeekBarPreference) findPreference("MainVersionSpacingSeekBar")).setProgress(BibleRepository.mainVersionSpacing);
        ((SeekBarPreference) findPreference("SubVersionSpacingSeekBar")).setProgress(BibleRepository.subVersionSpacing);
        ((SeekBarPreference) findPreference("VerseTextLineSpacingSeekBar")).setProgress(BibleRepository.verseTextLineSpacing);
        Map<String, String> languageMap = buildLanguageMap();
        ListPreference listPreference = (ListPreference) findPreference("ScriptureCategoryLanguage");
        // Entries and entry values come from the same ordered map, so the label at each index
        // matches its code; setValueIndex must follow setEntryValues because it selects by index
        // into those values.
        listPreference.setEntries(languageMap.values().toArray(new String[0]));
        listPreference.setEntryValues(languageMap.keySet().toArray(new String[0]));
        listPreference.setValueIndex(findLanguageIndex());
        Locale languageLocale = LocaleUtils.toLocale(BibleRepository.assetLanguage);
        listPreference.setSummary(LocaleUtils.getLanguageName(BibleRepository.assetLanguage, languageLocale, languageLocale));
        Locale displayLocale = LocaleUtils.toLocale(BibleRepository.localeCode);
        ((AppLanguagePreference) findPreference("AppLanguage")).setSummary(LocaleUtils.getLanguageName(BibleRepository.localeCode, displayLocale, displayLocale));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one after onBackPressed finishes the screen, so edits
        // written to BibleRepository fields here are handed to SettingsUtil.savePreferences
        // without a separate save step.
        SettingsUtil.savePreferences(this);
    }
}
