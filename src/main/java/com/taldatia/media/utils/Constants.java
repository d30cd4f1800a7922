package com.taldatia.media.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * Text-to-speech accents, named "English-" plus the country code the way DetailFragment names
     * the default accent. The map keeps its insertion order, which is the order of the accent
     * dialog.
     */
    public static final Map<String, Locale> LOCALE_HASH_MAP = new LinkedHashMap<>();

    static {
        LOCALE_HASH_MAP.put("English-US", Locale.US);
        LOCALE_HASH_MAP.put("English-GB", Locale.UK);
        LOCALE_HASH_MAP.put("English-IN", new Locale("en", "IN"));
        LOCALE_HASH_MAP.put("English-AU", new Locale("en", "AU"));
        LOCALE_HASH_MAP.put("English-CA", Locale.CANADA);
    }
}
