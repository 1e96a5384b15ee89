/*
 * Builds a context whose resources use a chosen language. wrapWithSavedLocale reads the stored
 * AppLanguage code, wrapWithLanguage turns a code into a Locale through LocaleUtils.toLocale, and
 * wrapWithLocale applies that Locale and returns the result wrapped in this class.
 */
package com.lorrovio.biblebookmarkfree.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Context wrapper that applies the app's selected language.
 */

public class LocaleContextWrapper extends ContextWrapper
{
    public LocaleContextWrapper(Context base)
    {
        super(base);
    }

    public static LocaleContextWrapper wrapWithSavedLocale(Context context)
    {
        SharedPreferences savedPreferences = context.getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE);
        // This is null when no language was saved; toLocale then falls back to the device's
        // default language.
        String selectedLanguage = savedPreferences.getString("AppLanguage", null);

        return wrapWithLanguage(context, selectedLanguage);
    }

    public static LocaleContextWrapper wrapWithLanguage(Context context, String selectedLanguage)
    {
        Locale locale = LocaleUtils.toLocale(selectedLanguage);
        return wrapWithLocale(context, locale);
    }

    private static LocaleContextWrapper wrapWithLocale(Context context, Locale newLocale)
    {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        // From Nougat the locale list and the process-wide default list are set as well. From
        // JELLY_BEAN_MR1 a new configuration context carries the locale, and older versions keep
        // the context that was passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            configuration.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context = context.createConfigurationContext(configuration);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }

        // This just sets the user-specified language but does nothing if
        // it's wrong.
        try
        {
	        // This runs on every version and also changes the original context's resources and the
	        // JVM default locale. Any failure is ignored, and the wrapper is still returned.
	        configuration.locale = newLocale;
	        res.updateConfiguration(configuration, res.getDisplayMetrics());

	        Locale.setDefault(newLocale);
        }
        catch (Exception e)
        {
        }

        return new LocaleContextWrapper(context);
    }
}
