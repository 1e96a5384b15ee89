/*
 * Settings screen for the seven highlight colours. It wraps its context with the stored language,
 * initialises BibleRepository, loads the colour preference XML and seeds each picker's default
 * from the repository's current colour. Each change is written straight into the matching
 * BibleRepository field and sets colorChanged. onPause persists the settings through SettingsUtil.
 * Back returns a result intent that carries the change flags to the caller.
 */
package com.lorrovio.biblebookmarkfree.setting;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.SettingsUtil;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;

public class HighlightColorPerferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Becomes true on the first accepted colour change and is reported when the user presses back.
	 */
	private boolean colorChanged = false;
	private boolean languageChanged = false;

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// This screen never asks for a restart; the caller acts on the two change flags.
		data.putExtra("Ret_NeedRestart", false);
		data.putExtra("Ret_ColorChanged", colorChanged);
		data.putExtra("Ret_AppLanguageChanged", languageChanged);
		setResult(RESULT_OK, data);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The language is applied before onCreate, so this screen's resources load in the app's
		// language.
		super.attachBaseContext(LocaleContextWrapper.wrapWithLanguage(newBase, BibleRepository.localeCode));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// If initialisation throws, an error dialog is shown and no preferences are loaded, so
			// the screen stays empty.
			BibleRepository.init(this);
		} catch (Exception ex) {
			AppUtils.createErrorDialog(
					HighlightColorPerferenceActivity.this, ex).show();
			return;
		}

		addPreferencesFromResource(R.xml.colorpreference);

		initColorPreference("COLOR_HighlightColor1", BibleRepository.highlightColor1);
		initColorPreference("COLOR_HighlightColor2", BibleRepository.highlightColor2);
		initColorPreference("COLOR_HighlightColor3", BibleRepository.highlightColor3);
		initColorPreference("COLOR_HighlightColor4", BibleRepository.highlightColor4);
		initColorPreference("COLOR_HighlightColor5", BibleRepository.highlightColor5);
		initColorPreference("COLOR_HighlightColor6", BibleRepository.highlightColor6);
		initColorPreference("COLOR_HighlightColor7", BibleRepository.highlightColor7);
	}

	/**
	 * A key absent from the XML is skipped without error.
	 */
	private void initColorPreference(String key, int value) {
		ColorPickerPreference mColorPreference;
		mColorPreference = (ColorPickerPreference) findPreference(key);
		if (mColorPreference != null) {
			// The repository value serves as the default, which a picker uses only when no value
			// is stored for its key.
			mColorPreference.setDefaultValue(new Integer(value));
			mColorPreference.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the changes even when the user leaves by some route other
		// than back.
		SettingsUtil.savePreferences(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// Keys are compared without regard to case; an unmatched key still sets colorChanged and
		// the value is accepted.
		if (key.equalsIgnoreCase("COLOR_HighlightColor1")) {
			BibleRepository.highlightColor1 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor2")) {
			BibleRepository.highlightColor2 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor3")) {
			BibleRepository.highlightColor3 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor4")) {
			BibleRepository.highlightColor4 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor5")) {
			BibleRepository.highlightColor5 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor6")) {
			BibleRepository.highlightColor6 = (Integer) newValue;
		} else if (key.equalsIgnoreCase("COLOR_HighlightColor7")) {
			BibleRepository.highlightColor7 = (Integer) newValue;
		}
		colorChanged = true;
		return true;
	}
}
