package com.cyratra.android.plus.core;

import android.content.Context;

import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoreUtil {

    /** The publisher's name in the device's language, else its default name, else the name it was given. */
    public static String getLocalizedPublisherName(SharedLocalStorage sharedLocalStorage, Context context, LanguagesConfig languagesConfig) {
        // If either config level is null, the stored publisher is the answer.
        Map<String, String> names = languagesConfig == null || languagesConfig.getLanguages() == null
                ? null : languagesConfig.getLanguages().getLocalizedPublisherMap();
        if (names != null) {
            // This is the device's language code, for example "fr". Keys must match it exactly.
            String name = names.get(Locale.getDefault().getLanguage());
            if (name == null) {
                name = names.get(LanguagesConfig.DEFAULT_NAME);
            }
            if (name != null) {
                return name;
            }
        }
        return sharedLocalStorage.getPublisher();
    }

    /**
     * The strings for the language in the SIM's country, else for the language anywhere ("default"
     * country), else English anywhere, else the built-in ones; never null.
     */
    public static LocalizationStrings getLocalizationStrings(ArrayList<LocalizationStrings> stringsList, String language, String simCountry) {
        LocalizationStrings forLanguage = null;
        LocalizationStrings forEnglish = null;
        for (LocalizationStrings strings : stringsList == null ? new ArrayList<LocalizationStrings>() : stringsList) {
            // The second field holds a country here. DEFAULT_NAME marks strings that apply in any
            // country.
            boolean anyCountry = LanguagesConfig.DEFAULT_NAME.equalsIgnoreCase(strings.getIsoLanguage());
            if (strings.getLanguage().equalsIgnoreCase(language)) {
                if (strings.getIsoLanguage().equalsIgnoreCase(simCountry)) {
                    // An exact language and SIM-country match returns at once. Among any-country
                    // matches, the last in the list wins.
                    return strings;
                }
                if (anyCountry) {
                    forLanguage = strings;
                }
            } else if (anyCountry && "en".equalsIgnoreCase(strings.getLanguage())) {
                forEnglish = strings;
            }
        }
        // Example for language "fr" and SIM "ca": fr/ca, else fr/default, else en/default, else
        // the built-in strings.
        return forLanguage != null ? forLanguage : forEnglish != null ? forEnglish : new LocalizationStrings();
    }
}
