/*
 * Tests SettingActivity2 and the colour screens it opens, all as PreferenceActivity lists. click()
 * finds a row by key or title and taps it, pickColor() types a hex colour into the dialog and
 * confirms, and seek() calls a row's SeekBar listener directly. Several tests reset
 * BibleRepository statics before a new start, so the checks can only pass on what SettingsUtil
 * saved to the "BibleBookmark" preferences. The language tests go through MainActivity's settings
 * menu, return the settings result, and build the restarted MainActivity from the intent it
 * starts.
 */
package com.lorrovio.biblebookmarkfree.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.TestSupport;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivity2Test {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void changesAreSavedAndReadBackAfterNextStart() {
        ActivityController<SettingActivity2> controller = Robolectric.buildActivity(SettingActivity2.class).setup();
        SettingActivity2 activity = controller.get();
        click(activity, "ColorThemeList");
        ListView themes = latestDialog().getListView();
        // The theme rows come from the dialog's adapter; row 3's view is created and clicked.
        themes.getAdapter().getView(3, null, themes).performClick();
        // The background is picked after the theme. The check after restart expects this
        // background, while the text colour is the one shown there.
        pickColor(activity, "COLOR_MainVerseBackground", "#FF102030");
        click(activity, "SideBySideReference");
        seek(activity, "FontSizeSeekBar", 50);
        seek(activity, "MainVersionSpacingSeekBar", 7);
        // Back closes the screen and sets the result intent checked next.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("Ret_ColorChanged", false));
        // The default is true, so this fails if the extra is missing, not only if it is true.
        assertFalse(result.getBooleanExtra("Ret_AppLanguageChanged", true));
        controller.pause().stop().destroy();

        // The next start finds nothing in memory but what SettingsUtil saved.
        BibleRepository.settings = null;
        // Both are set opposite to the saved values, so the checks below pass only if the start
        // reads them back.
        BibleRepository.includeSideBySideReference = true;
        BibleRepository.mainVersionSpacing = 0;
        SettingActivity2 next = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        assertEquals(0xFF102030, BibleRepository.settings.backgroundColor);
        assertEquals(0xFF525252, BibleRepository.settings.textColor);
        assertFalse(((CheckBoxPreference) next.findPreference("SideBySideReference")).isChecked());
        // The seek progress of 50 reads back as a current scale of 42.
        assertEquals(42, BibleRepository.getCurrentScale());
        assertEquals(7, BibleRepository.mainVersionSpacing);
    }

    @Test
    public void lockedOptionShowsShareDialogAndKeepsItsValue() {
        SettingActivity2 activity = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        boolean before = BibleRepository.displayVerseNumber;
        // Tapping this row shows a dialog with the strong-type help text instead of toggling.
        click(activity, "DisplayVerseNumber");
        assertEquals(activity.getString(R.string.alert_help_desc_strong_type),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Both the checkbox and the stored flag keep their earlier value.
        assertEquals(before, ((CheckBoxPreference) activity.findPreference("DisplayVerseNumber")).isChecked());
        assertEquals(before, BibleRepository.displayVerseNumber);
    }

    /** Settings opened from the reading screen, one choice in the language dialog, and the restarted screen. */
    private static MainActivity chooseLanguage(MainActivity main, Consumer<AlertDialog> choice) {
        // The settings menu item starts SettingActivity2 for a result.
        shadowOf(main).clickMenuItem(R.id.btn_setting);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<SettingActivity2> controller = Robolectric.buildActivity(SettingActivity2.class, request.intent).setup();
        SettingActivity2 settings = controller.get();
        click(settings, "AppLanguage");
        // The caller decides how the language dialog is answered, by picking a row or pressing a
        // button.
        choice.accept(latestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is paused before its result is handed back, as the system would do.
        controller.pause();
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The caller closes itself and starts a fresh MainActivity.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted screen takes the language from what was saved.
        BibleRepository.localeCode = null;
        // The restarted MainActivity is built from the exact intent the caller started.
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void appLanguageChoiceRestartsTheCallerInThatLanguage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity next = chooseLanguage(main, d -> d.getListView().performItemClick(null, 0, 0)); // zh-rTW comes first
        assertEquals("應用程式語言", next.getString(R.string.pref_app_language));
    }

    @Test
    public void systemDefaultLanguageBringsBackTheDevicesLanguage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No language chosen yet: the device's language, without its country.
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The row position is the index of "de" in the key order of getLanguageOptions(), which
        // the dialog rows follow.
        int german = new ArrayList<>(LocaleUtils.getLanguageOptions().keySet()).indexOf("de");
        main = chooseLanguage(main, d -> d.getListView().performItemClick(null, german, german));
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The neutral button stands for the system default.
        main = chooseLanguage(main, d -> d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void simplifiedChineseAppLanguageTakesTheSimplifiedAssets() throws Exception {
        BibleRepository.init(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE);
        // commit() writes synchronously, so loadPreferences below sees the value.
        prefs.edit().putString("AppLanguage", "zh-rCN").commit();

        SettingsUtil.loadPreferences(prefs);

        // Choosing the zh-rCN app language also switches the asset language to zh-rCN.
        assertEquals("zh-rCN", BibleRepository.assetLanguage);
    }

    @Test
    public void highlightColorScreenChangesAHighlightColor() {
        SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        // This row is found by its title.
        click(settings, settings.getString(R.string.pref_highlight_screen));
        // The colour screen is started with a plain startActivity, not for a result.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<HighlightColorPerferenceActivity> controller = Robolectric.buildActivity(HighlightColorPerferenceActivity.class, intent).setup();
        pickColor(controller.get(), "COLOR_HighlightColor6", "#FF00AA00");
        assertEquals(0xFF00AA00, BibleRepository.highlightColor6);
        controller.pause();
        // Checked after pause(), when the value has to be in the "BibleBookmark" preferences. A
        // default of 0 keeps a missing key from passing.
        assertEquals(0xFF00AA00, controller.get().getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE).getInt("COLOR_HighlightColor6", 0));
        controller.get().onBackPressed();
        assertTrue(shadowOf(controller.get()).getResultIntent().getBooleanExtra("Ret_ColorChanged", false));
    }

    @Test
    public void keywordColorScreenChangesAKeywordColorAndSaysSo() {
        SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        click(settings, settings.getString(R.string.pref_keyword_colors));
        StatisticsKeywordColorPerferenceActivity keywords = Robolectric.buildActivity(StatisticsKeywordColorPerferenceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // On this screen, the row keyed COLOR_HighlightColor3 sets BibleRepository.grayColor.
        pickColor(keywords, "COLOR_HighlightColor3", "#FF0000AA");
        assertEquals(0xFF0000AA, BibleRepository.grayColor);
        keywords.onBackPressed();
        assertTrue(shadowOf(keywords).getResultIntent().getBooleanExtra("Ret_ColorChanged", false));
    }

    @Test
    public void blackWhiteToggleSwitchesToDarkAndBackAgain() {
        SettingActivity2 activity = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        boolean dark = BibleRepository.darkBackground;
        click(activity, "ToggleBlackWhiteTheme");
        assertEquals(!dark, BibleRepository.darkBackground);
        click(activity, "ToggleBlackWhiteTheme");
        assertEquals(dark, BibleRepository.darkBackground);
        // After two toggles the checkbox is unchecked again.
        assertFalse(((CheckBoxPreference) activity.findPreference("ToggleBlackWhiteTheme")).isChecked());
        // The background follows the restored dark flag: black when dark, white otherwise.
        assertEquals(dark ? 0xFF000000 : 0xFFFFFFFF, BibleRepository.settings.backgroundColor);
    }

    @Test
    public void fontPreferenceListsAFontFromTheFontsFolder() throws Exception {
        SettingActivity2 activity = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        File font = new File(BibleRepository.getAppDir(), "fonts/Clock.ttf");
        // The font is copied in after the screen is open. It still appears, so the list is built
        // when the row is tapped.
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/fonts/AndroidClock.ttf"), font);
        click(activity, "MainVersionFontPath");
        ListView fonts = latestDialog().getListView();
        CheckedTextView row = (CheckedTextView) fonts.getAdapter().getView(0, null, fonts);
        // Each row ends with the font's own name in parentheses.
        assertTrue(row.getText().toString().endsWith("(AndroidClock1000002012 Regular)"));
        fonts.performItemClick(null, 0, 0);
        // The chosen font is kept by its absolute path, and the summary shows its name.
        assertEquals(font.getAbsolutePath(), BibleRepository.customFontPath);
        assertEquals("AndroidClock1000002012 Regular", activity.findPreference("MainVersionFontPath").getSummary());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int position(PreferenceActivity activity, String keyOrTitle) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            // String.valueOf turns a missing title into "null" instead of throwing.
            if (keyOrTitle.equals(preference.getKey()) || keyOrTitle.equals(String.valueOf(preference.getTitle()))) return i;
        }
        // Fails the test and names the key or title that was not found.
        throw new AssertionError(keyOrTitle);
    }

    private static void click(PreferenceActivity activity, String keyOrTitle) {
        int i = position(activity, keyOrTitle);
        // Taps by position, as a user's tap on that row would.
        activity.getListView().performItemClick(null, i, i);
    }

    private static void pickColor(PreferenceActivity activity, String key, String color) {
        click(activity, key);
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void seek(PreferenceActivity activity, String key, int progress) {
        ListView list = activity.getListView();
        // getView() builds a new row for the preference; its SeekBar is the second child.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position(activity, key), null, list);
        SeekBar bar = (SeekBar) row.getChildAt(1);
        // Calls the row's listener directly, with fromUser true, as a user drag reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
