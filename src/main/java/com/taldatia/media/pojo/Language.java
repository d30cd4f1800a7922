package com.taldatia.media.pojo;

/**
 * A language entry kept as a Gson list by SharedPreferenceManager. Nothing reads its fields yet.
 */
public class Language {
}
