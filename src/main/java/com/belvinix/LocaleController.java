/*
 * Chooses the app language at first use and serves localized strings, plurals and dates. The
 * constructor builds the locale list, picks a LocaleInfo and applies it to the application
 * resources. Every static string method first calls getInstance(), so this has happened before any
 * resource is read. applyLocale is the single place that changes the resource configuration, the
 * RTL flags and, when asked, the saved preference. Transliteration is separate and uses a table
 * built on first use.
 */
package com.belvinix;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * App strings and the app language. Strings come from the app resources; plurals are looked up
 * by key. isRTL and isRtl are one flag under two names, updated together by applyLocale.
 */
public class LocaleController {

    /**
     * Languages the app ships strings for; the default resources are English.
     */
    private static final String[] appLanguages = {"en"};

    /**
     * Public and static; applyLocale is the only writer in this class.
     */
    public static boolean isRTL = false;
    public static boolean isRtl = false;

    /**
     * reloadLocales replaces the whole list rather than editing it, so a reference taken earlier
     * keeps the old list.
     */
    public ArrayList<LocaleInfo> locales = new ArrayList<>();

    private LocaleInfo currentLocaleInfo;
    private Locale currentLocale;
    /**
     * Built lazily by the first getTranslitString call.
     */
    private HashMap<String, String> translitChars;

    private static volatile LocaleController instance = null;

    public static class LocaleInfo {
        public String name;
        public String shortName;
    }

    public static LocaleController getInstance() {
        LocaleController localInstance = instance;
        if (localInstance == null) {
            synchronized (LocaleController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LocaleController();
                }
            }
        }
        return localInstance;
    }

    /**
     * Picks the saved language, else the device language when the app has it, else the first
     * one, and applies it without saving.
     */
    private LocaleController() {
        reloadLocales();
        PrefsStore prefs = PrefsLocator.languagePrefs();
        // A saved code that is no longer in appLanguages gives null and falls through to the
        // device language.
        LocaleInfo info = findLocale(prefs.getString("language", null));
        if (info == null) {
            info = findLocale(Locale.getDefault().getLanguage());
        }
        if (info == null) {
            // For example, with nothing saved and a German device, both lookups fail and the first
            // entry, en, is used. get(0) on an empty list would throw, so appLanguages must never
            // be empty.
            info = locales.get(0);
        }
        // force is true here, although currentLocaleInfo is still null at this point. The choice
        // is not saved, so the preference stays unset until a caller saves one.
        applyLocale(info, false, true, false, true);
    }

    /**
     * Rebuilds locales, keeping the current LocaleInfo object for its language so that identity
     * comparisons with getCurrentLocaleInfo() still hold.
     */
    public void reloadLocales() {
        ArrayList<LocaleInfo> list = new ArrayList<>();
        for (String language : appLanguages) {
            LocaleInfo info;
            // currentLocaleInfo is null during the first call, made from the constructor, so every
            // entry is new then.
            if (currentLocaleInfo != null && currentLocaleInfo.shortName.equals(language)) {
                info = currentLocaleInfo;
            } else {
                info = new LocaleInfo();
                info.shortName = language;
            }
            Locale locale = new Locale(language);
            // The name is written in the language itself, e.g. English for en.
            info.name = locale.getDisplayName(locale);
            list.add(info);
        }
        locales = list;
    }

    private LocaleInfo findLocale(String shortName) {
        if (shortName == null) {
            return null;
        }
        for (int a = 0; a < locales.size(); a++) {
            LocaleInfo info = locales.get(a);
            if (info.shortName.equals(shortName)) {
                return info;
            }
        }
        return null;
    }

    public LocaleInfo getCurrentLocaleInfo() {
        return currentLocaleInfo;
    }

    /**
     * Sets the language on the app resources and updates isRTL/isRtl before it returns, so a
     * rebuild that follows uses the new direction. save keeps the choice for the next start;
     * without force, the current language is not applied again. init and fromFile change nothing
     * here.
     */
    public void applyLocale(LocaleInfo info, boolean save, boolean init, boolean fromFile, boolean force) {
        // Identity, not equals, decides whether the language is unchanged; reloadLocales keeps the
        // current object so that this check still holds.
        if (info == null || (info == currentLocaleInfo && !force)) {
            return;
        }
        Locale locale = new Locale(info.shortName);
        Resources res = ApplicationLoader.applicationContext.getResources();
        // The current configuration is copied so that only the locale changes.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        currentLocaleInfo = info;
        currentLocale = locale;
        // Both flags are set in one expression, so they always agree.
        isRTL = isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        if (save) {
            PrefsStore prefs = PrefsLocator.languagePrefs();
            prefs.putString("language", info.shortName);
            prefs.commit();
        }
    }

    public static String getCurrentLanguageName() {
        LocaleInfo info = getInstance().getCurrentLocaleInfo();
        return info != null ? info.name : "";
    }

    public static String getString(String key, int resId) {
        // Called only for its side effect: the first use applies the chosen language before the
        // string is read. key is not used; the resource id alone decides the text.
        getInstance();
        return ApplicationLoader.applicationContext.getString(resId);
    }

    public static String formatString(String key, int resId, Object... args) {
        getInstance();
        return ApplicationLoader.applicationContext.getString(resId, args);
    }

    /**
     * key names a plurals resource; the count fills its %d, e.g. ("Likes", 3) gives "3 likes".
     */
    public static String formatPluralString(String key, int count) {
        getInstance();
        Resources res = ApplicationLoader.applicationContext.getResources();
        // getIdentifier returns 0 for an unknown key, and getQuantityString then throws
        // Resources.NotFoundException. count is passed twice: once to choose the plural form and
        // once as the format argument.
        int id = res.getIdentifier(key, "plurals", ApplicationLoader.applicationContext.getPackageName());
        return res.getQuantityString(id, count, count);
    }

    public static String getPluralString(String key, int count) {
        return formatPluralString(key, count);
    }

    public static String formatDate(int unixSeconds) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getInstance().currentLocale);
        // The multiplication is done in long because in int any value above 2147483 seconds would
        // overflow; for example, 3000000 s must become 3000000000 ms.
        return format.format(new Date(unixSeconds * 1000L));
    }

    public String transliterate(String src) {
        return getTranslitString(src);
    }

    /**
     * Spells lowercase Cyrillic letters in Latin ones and keeps every other character, so "анна"
     * gives "anna" and a Latin text comes back unchanged. Callers pass lowercased text.
     */
    public String getTranslitString(String src) {
        // The table maps single characters, and letters mapped to empty strings vanish, so съезд
        // gives sezd. Uppercase Cyrillic is not in the table and is kept unchanged.
        if (translitChars == null) {
            HashMap<String, String> map = new HashMap<>();
            String[] cyrillic = {"а", "б", "в", "г", "д", "е", "ё", "ж", "з", "и", "й", "к", "л", "м", "н", "о", "п",
                    "р", "с", "т", "у", "ф", "х", "ц", "ч", "ш", "щ", "ъ", "ы", "ь", "э", "ю", "я", "і", "ї", "є", "ґ", "ў"};
            String[] latin = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
                    "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "i", "", "e", "yu", "ya", "i", "yi", "ye", "g", "u"};
            for (int a = 0; a < cyrillic.length; a++) {
                map.put(cyrillic[a], latin[a]);
            }
            translitChars = map;
        }
        // Two-letter outputs such as zh can grow the builder past this initial capacity.
        StringBuilder dst = new StringBuilder(src.length());
        for (int a = 0; a < src.length(); a++) {
            String ch = src.substring(a, a + 1);
            String tch = translitChars.get(ch);
            dst.append(tch != null ? tch : ch);
        }
        return dst.toString();
    }
}
