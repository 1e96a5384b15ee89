/*
 * Maps language codes to Locale objects and display names for a language picker.
 * getSupportedLanguages fixes which codes are offered. getAvailableLanguages collects one Locale
 * per language code from the platform, sorted by display name. Both option builders place that
 * list after four fixed Chinese, Korean and Japanese entries. toLocale turns a stored code back
 * into a Locale, and getLanguageName builds the label for one entry.
 */
package com.lorrovio.biblebookmarkfree.util;

import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleUtils {
    /**
     * Chinese uses the resource-style codes zh-rTW and zh-rCN, which match the fixed keys in
     * getLanguageOptions; all other entries are bare codes as returned by Locale.getLanguage.
     */
    public static ArrayList<String> getSupportedLanguages()
    {
        ArrayList<String> supportedLanguages = new ArrayList<>();

        supportedLanguages.add("zh-rTW"); // Traditional Chinese
        supportedLanguages.add("zh-rCN"); // Simplified Chinese

        supportedLanguages.add("af"); // Afrikaans
        supportedLanguages.add("ar"); // Arabic
        supportedLanguages.add("az"); // Azerbaijani
        supportedLanguages.add("be"); // Belarusian
        supportedLanguages.add("bg"); // Bulgarian
        supportedLanguages.add("ca"); // Catalan
        supportedLanguages.add("cs"); // Czech
        supportedLanguages.add("cy"); // Welsh
        supportedLanguages.add("da"); // Danish
        supportedLanguages.add("de"); // German
        supportedLanguages.add("en"); // English
        supportedLanguages.add("eo"); // Esperanto
        supportedLanguages.add("es"); // Spanish
        supportedLanguages.add("et"); // Estonian
        supportedLanguages.add("eu"); // Basque
        supportedLanguages.add("fa"); // Persian
        supportedLanguages.add("fi"); // Finnish
        supportedLanguages.add("fr"); // French
        supportedLanguages.add("ga"); // Irish
        supportedLanguages.add("gl"); // Galician
        supportedLanguages.add("gu"); // Gujarati
        supportedLanguages.add("he"); // Hebrew
        supportedLanguages.add("hi"); // Hindi
        supportedLanguages.add("hr"); // Croatian
        supportedLanguages.add("hu"); // Hungarian
        supportedLanguages.add("hy"); // Armenian
        // Locale.getLanguage can report the older codes in and iw for Indonesian and Hebrew, so
        // both forms are listed and pass the filter in getLanguageOptions.
        supportedLanguages.add("id"); // Indonesian (modern code)
        supportedLanguages.add("in"); // Indonesian (older code)
        supportedLanguages.add("is"); // Icelandic
        supportedLanguages.add("it"); // Italian
        supportedLanguages.add("iw"); // Hebrew (older code)
        supportedLanguages.add("ja"); // Japanese
        supportedLanguages.add("ka"); // Georgian
        supportedLanguages.add("kn"); // Kannada
        supportedLanguages.add("ko"); // Korean
        supportedLanguages.add("lt"); // Lithuanian
        supportedLanguages.add("lv"); // Latvian
        supportedLanguages.add("mi"); // Maori
        supportedLanguages.add("mk"); // Macedonian
        supportedLanguages.add("mn"); // Mongolian
        supportedLanguages.add("mr"); // Marathi
        supportedLanguages.add("ms"); // Malay
        supportedLanguages.add("mt"); // Maltese
        supportedLanguages.add("nb"); // Norwegian
        supportedLanguages.add("nl"); // Dutch
        supportedLanguages.add("no"); // Norwegian (older code)
        supportedLanguages.add("pa"); // Punjabi
        supportedLanguages.add("pl"); // Polish
        supportedLanguages.add("pt"); // Portuguese
        supportedLanguages.add("ro"); // Romanian
        supportedLanguages.add("ru"); // Russian
        supportedLanguages.add("sk"); // Slovak
        supportedLanguages.add("sl"); // Slovenian
        supportedLanguages.add("sq"); // Albanian
        supportedLanguages.add("sr"); // Serbian
        supportedLanguages.add("sv"); // Swedish
        supportedLanguages.add("sw"); // Swahili
        supportedLanguages.add("ta"); // Tamil
        supportedLanguages.add("te"); // Telugu
        supportedLanguages.add("th"); // Thai
        supportedLanguages.add("tl"); // Tagalog
        supportedLanguages.add("tr"); // Turkish
        supportedLanguages.add("uk"); // Ukrainian
        supportedLanguages.add("ur"); // Urdu
        supportedLanguages.add("vi"); // Vietnamese
        supportedLanguages.add("zu"); // Zulu

        return supportedLanguages;
    }

    // Add likely preferred languages at top
    public static Map<String, Locale> getLanguageOptions()
    {
        // Insertion order is display order: these four come first, and the rest follow the
        // display-name order of getAvailableLanguages.
        Map<String, Locale> options = new LinkedHashMap<>();

        options.put("zh-rTW", Locale.TRADITIONAL_CHINESE);
        options.put("zh-rCN", Locale.SIMPLIFIED_CHINESE);
        options.put("ko", Locale.KOREAN);
        options.put("ja", Locale.JAPANESE);

        ArrayList<String> supportedLanguages = getSupportedLanguages();
        Map<String, Locale> availableLanguages = LocaleUtils.getAvailableLanguages();

        for (Map.Entry<String, Locale> entry : availableLanguages.entrySet())
        {
            String key = entry.getKey();
            Locale loc = entry.getValue();

            // Available keys are bare codes, so a plain zh never passes here, and Chinese is
            // offered only through the two fixed entries.
            if (!supportedLanguages.contains(key))
            {
                // Omit languages we aren't supporting
                continue;
            }

            // This skips ko and ja, which already sit at the top, so no language appears twice.
            if (! options.keySet().contains(key))
            {
                options.put(key, loc);
            }
        }

        return options;
    }


    public static Locale toLocale(String selectedLanguage)
    {
        // A null code, meaning nothing was saved, resolves to the current default language.
        if (selectedLanguage == null)
        {
            selectedLanguage = Locale.getDefault().getLanguage();
        }

        if (selectedLanguage.equals("zh-rCN"))
        {
            return Locale.SIMPLIFIED_CHINESE;
        }
        else if (selectedLanguage.startsWith("zh"))
        {
            // Any other zh code, including zh-rTW and a bare zh, maps to Traditional Chinese.
            return Locale.TRADITIONAL_CHINESE;
        }
        else
        {
            // Builds a Locale with only the language set and no country.
            return new Locale(selectedLanguage);
        }
    }

    /**
     * Returns the language's name in that language, with its name in viewingLocale added in
     * brackets when the two languages differ; for example, fr viewed from English gives "français
     * (French)". The two Chinese codes take their names from string resources, so the application
     * instance must already exist.
     */
    public static String getLanguageName(String code, Locale loc, Locale viewingLocale)
    {
        if (loc == null)
        {
            return "Unknown";
        }

        String language = "";

        if (viewingLocale != null && !loc.getLanguage().equals(viewingLocale.getLanguage()))
        {
            language = " (" + loc.getDisplayLanguage(viewingLocale) + ")";
        }

        if ("zh-rTW".equals(code))
        {
            return BibleBookmarkApplication.getInstance().getResources().getString(R.string.language_name_zh_tw) + language;
        }

        if ("zh-rCN".equals(code))
        {
            return BibleBookmarkApplication.getInstance().getResources().getString(R.string.language_name_zh_cn) + language;
        }

        return loc.getDisplayLanguage(loc) + language;
    }

    /**
     * Works like getLanguageOptions but without the supported-language filter, so every language
     * code the platform reports is included, a bare zh among them.
     */
    public static Map<String, Locale> getDefaultLanguageOptions()
    {
        Map<String, Locale> options = new LinkedHashMap<>();

        options.put("zh-rTW", Locale.TRADITIONAL_CHINESE);
        options.put("zh-rCN", Locale.SIMPLIFIED_CHINESE);
        options.put("ko", Locale.KOREAN);
        options.put("ja", Locale.JAPANESE);

        Map<String, Locale> availableLanguages = LocaleUtils.getAvailableLanguages();

        for (Map.Entry<String, Locale> entry : availableLanguages.entrySet())
        {
            String key = entry.getKey();

            Locale loc = entry.getValue();

            if (! options.keySet().contains(key))
            {
                options.put(key, loc);
            }
        }

        return options;
    }

    /**
     * Display names use the default locale in force at each comparison, and String.compareTo
     * orders them by UTF-16 code units, not by locale collation.
     */
    public static Comparator<Locale> displayNameComparator = new Comparator<Locale>()
    {
        @Override
        public int compare(Locale l1, Locale l2)
        {
            Locale defaultLocale = Locale.getDefault();

            String item1 = l1.getDisplayLanguage(defaultLocale);
            String item2 = l2.getDisplayLanguage(defaultLocale);
            return item1.compareTo(item2);
        }
    };

    public static Map<String, Locale> getAvailableLanguages()
    {
        Map<String, Locale> options = new LinkedHashMap<>();

        Locale [] locales = Locale.getAvailableLocales();

        Arrays.sort(locales, displayNameComparator);

        for (Locale loc : locales)
        {
            // Several locales share one language, such as en_US and en_GB; the key keeps the
            // position of the first one in sorted order, while its value becomes the last one
            // seen.
            options.put(loc.getLanguage(), loc);
        }

        return options;
    }
}
