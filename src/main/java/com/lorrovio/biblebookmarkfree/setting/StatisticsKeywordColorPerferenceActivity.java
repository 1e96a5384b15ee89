/*
 * Loads ten color pickers from an XML resource and seeds each picker's default from the matching
 * static color field in BibleRepository. It then writes every accepted pick straight back into
 * that field. The keys COLOR_HighlightColor1 to 10 tie picker, default and field together, so
 * onCreate and onPreferenceChange must keep the same mapping. Settings are saved on every pause.
 * Back returns a result intent whose flags tell the caller whether colors changed.
 */
package com.lorrovio.biblebookmarkfree.setting;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;

/**
 * Lets the user pick the highlight colors used for statistics keywords.
 */
public class StatisticsKeywordColorPerferenceActivity extends PreferenceActivity implements OnPreferenceChangeListener{

	/**
	 * Set by any accepted picker change and sent back as Ret_ColorChanged; nothing in this
	 * activity clears it.
	 */
	private boolean colorChanged = false;
	private boolean appLanguageChanged = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BibleRepository.init must succeed first because the defaults below read its static
		// colors. On failure an error dialog is shown and no preferences are loaded.
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
		} catch (Exception e) {
			AppUtils.createErrorDialog(this, e).show();
			return;
		}
		// Deprecated framework call, hence the warning suppression on onCreate.
		addPreferencesFromResource(R.xml.keyword_colorpicker);
        // For example, picker 1 defaults to the current defaultTextColor, and a pick on it updates
        // that same field.
        initColorPreference("COLOR_HighlightColor1", BibleRepository.defaultTextColor);
        initColorPreference("COLOR_HighlightColor2", BibleRepository.errorColor);
        initColorPreference("COLOR_HighlightColor3", BibleRepository.grayColor);
        initColorPreference("COLOR_HighlightColor4", BibleRepository.blueColor);
        initColorPreference("COLOR_HighlightColor5", BibleRepository.darkColor);
        initColorPreference("COLOR_HighlightColor6", BibleRepository.lightBlueColor);
        initColorPreference("COLOR_HighlightColor7", BibleRepository.pinkColor);
        initColorPreference("COLOR_HighlightColor8", BibleRepository.orangeColor);
        initColorPreference("COLOR_HighlightColor9", BibleRepository.slateColor);
        initColorPreference("COLOR_HighlightColor10", BibleRepository.greyBlueColor);
	}

	private void initColorPreference(String key, int defaultColor) {
		// findPreference returns null when the XML has no such key; that picker is then skipped.
		ColorPickerPreference colorPicker = (ColorPickerPreference)findPreference(key);
		if (colorPicker!=null)
		{
			// The default applies only while no value is stored for the key.
			colorPicker.setDefaultValue(Integer.valueOf(defaultColor));
			colorPicker.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps changes even when the screen is left without Back.
		SettingsUtil.savePreferences(this);
	}

	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Forces this screen's resources into the app's chosen language so preference titles match
		// the rest of the app.
		super.attachBaseContext(LocaleContextWrapper.wrapWithLanguage(newBase, BibleRepository.localeCode));
	}

	@Override
	public void onBackPressed() {
        Intent data=new Intent(); // put in settings changed from this preference screen
        //default return nothing changed
        data.putExtra("Ret_NeedRestart", false); 
        data.putExtra("Ret_ColorChanged", colorChanged);
        data.putExtra("Ret_AppLanguageChanged", appLanguageChanged);
		// The result is always RESULT_OK; callers read the extras to learn what changed.
		setResult(RESULT_OK,data);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// Keys are matched ignoring case. A key outside the ten still marks colorChanged below.
		String key = preference.getKey();
		if (key.equalsIgnoreCase("COLOR_HighlightColor1")) {
			// Each branch casts newValue to Integer, which relies on the picker delivering an
			// Integer color.
			BibleRepository.defaultTextColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor2")) {
			BibleRepository.errorColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor3")) {
			BibleRepository.grayColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor4")) {
			BibleRepository.blueColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor5")) {
			BibleRepository.darkColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor6")) {
			BibleRepository.lightBlueColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor7")) {
			BibleRepository.pinkColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor8")) {
			BibleRepository.orangeColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor9")) {
			BibleRepository.slateColor = (Integer)newValue;
		}else if (key.equalsIgnoreCase("COLOR_HighlightColor10")) {
			BibleRepository.greyBlueColor = (Integer)newValue;
		}
		colorChanged = true;
		// Returning true lets the preference store the new value.
		return true;
	}



	
}
