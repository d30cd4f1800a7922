/*
 * Persists user settings in one private SharedPreferences file: category and language selections
 * and the language catalogue as Gson-encoded JSON lists, text-to-speech voice choices, a daily
 * language-sync marker and a bookmark-sync flag. Each save opens a fresh editor on the shared
 * sharedPreferences instance and writes one key. Each getter reads that key back, decoding JSON
 * where the matching save encoded it. Getters return null or a fixed default when their key has
 * never been saved, so callers must handle the unsaved case.
 */
package com.taldatia.media.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatia.media.pojo.Language;
import com.taldatia.media.pojo.Voice;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceManager {

    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * Shared by the save methods. Each one replaces it with a new editor before writing, so edits
     * from one call never carry into the next.
     */
    private SharedPreferences.Editor spEditor;

    private static final String FILE_NAME = "com.taldatia.shared.preferences";

    private static final String KEY_SELECTED_CATEGORIES = "userCategories";
    private static final String KEY_LANGUAGE_LIST = "languageList";
    private static final String KEY_USER_LANGUAGE_LIST = "userLanguageList";
    private static final String KEY_LANGUAGE_LAST_SYNC_DATE = "languageLastSyncDate";
    private static final String KEY_USER_TEXT_TO_SPEECH_VOICE_NAME = "userTTSVoiceName";
    private static final String KEY_USER_TEXT_TO_SPEECH_ACCENT_NAME = "userTTSAccentName";
    private static final String KEY_NEED_BOOKMARK_SYNC = "needBookmarkSync";
    private static final String KEY_USER_TEXT_TO_SPEECH_VOICE = "userTTSVoice";

    private static final String TAG = com.taldatia.media.utils.SharedPreferenceManager.class.getSimpleName();

    /**
     * All instances read and write the same stored values, since they all open the same FILE_NAME
     * in private mode.
     */
    public SharedPreferenceManager(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserCategories(List<String> categoryList) {
        spEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(categoryList);
        spEditor.putString(KEY_SELECTED_CATEGORIES, json);
        spEditor.apply();
    }

    /**
     * Stores an empty JSON array rather than removing the key. As a result, getUserCategories
     * afterwards returns an empty list instead of null.
     */
    public void clearUserCategories() {
        spEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(new ArrayList<String>());
        spEditor.putString(KEY_SELECTED_CATEGORIES, json);
        spEditor.apply();
    }

    /**
     * The missing key yields a null string, which Gson decodes to null, so callers see null until
     * categories are saved or cleared.
     */
    public List<String> getUserCategories() {
        Gson gson = new Gson();
        String jsonUserCategories = sharedPreferences.getString(KEY_SELECTED_CATEGORIES, null);
        List<String> userCategoryList = gson.fromJson(jsonUserCategories, new TypeToken<List<String>>() {
        }.getType());

        return userCategoryList;
    }

    public void saveLanguageList(List<Language> languageList) {
        spEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(languageList);
        spEditor.putString(KEY_LANGUAGE_LIST, json);
        spEditor.apply();
        spEditor.commit();
    }

    /**
     * Returns null until saveLanguageList has run at least once, because the null default is
     * passed straight to Gson.
     */
    public List<Language> getLanguageList() {
        Gson gson = new Gson();
        String jsonLanguageList = sharedPreferences.getString(KEY_LANGUAGE_LIST, null);
        List<Language> languageList = gson.fromJson(jsonLanguageList, new TypeToken<List<Language>>() {
        }.getType());

        return languageList;
    }

    public List<String> getUserLanguageList() {
        Gson gson = new Gson();
        // Unlike the other list getters, a missing key does not give null: the literal text
        // "[English]" is handed to Gson instead.
        String jsonUserLanguageList = sharedPreferences.getString(KEY_USER_LANGUAGE_LIST, "[English]");
        List<String> userLanguageList = gson.fromJson(jsonUserLanguageList, new TypeToken<List<String>>() {
        }.getType());

        return userLanguageList;
    }

    public void saveUserLanguageList(List<String> userLanguageList) {
        spEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(userLanguageList);
        spEditor.putString(KEY_USER_LANGUAGE_LIST, json);
        spEditor.apply();
        spEditor.commit();
    }

    public String getUserTextToSpeechVoiceName() {
        String voiceName = sharedPreferences.getString(KEY_USER_TEXT_TO_SPEECH_VOICE_NAME, null);
        return voiceName;
    }

    public String getUserTextToSpeechAccentName() {
        String accentName = sharedPreferences.getString(KEY_USER_TEXT_TO_SPEECH_ACCENT_NAME, null);
        return accentName;
    }

    /**
     * Saves only when the voice, its name, its locale and its feature set are all present.
     * Otherwise it logs and leaves any earlier stored voice unchanged.
     */
    public void saveUserTextToSpeechVoice(android.speech.tts.Voice voice) {
        if (voice != null &&
                voice.getName() != null &&
                voice.getLocale() != null &&
                voice.getFeatures() != null) {
            // The platform voice is copied field by field into the app's Voice class, and that
            // copy is serialised. getUserTextToSpeechVoice rebuilds a platform Voice from the same
            // six values in the same order.
            Voice voiceCopy = new Voice(voice.getName(),
                    voice.getLocale(),
                    voice.getQuality(),
                    voice.getLatency(),
                    voice.isNetworkConnectionRequired(),
                    voice.getFeatures());

            spEditor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(voiceCopy);
            spEditor.putString(KEY_USER_TEXT_TO_SPEECH_VOICE, json);
            spEditor.apply();
            spEditor.commit();
        } else {
            Log.d(TAG, "saveUserTextToSpeechVoice: Failed in null checks");
        }
    }

    /**
     * Returns null when no voice has been saved. Otherwise it constructs a new platform Voice from
     * the stored copy, so each call returns a separate object.
     */
    public android.speech.tts.Voice getUserTextToSpeechVoice() {
        String jsonVoiceObject = sharedPreferences.getString(KEY_USER_TEXT_TO_SPEECH_VOICE, "");
        Log.d(TAG,"getUserTextToSpeechVoice: "+jsonVoiceObject);
        Log.d(TAG,"getUserTextToSpeechVoice: "+jsonVoiceObject.isEmpty());
        Gson gson = new Gson();
        // Gson runs even on the empty default. Only the isEmpty check below decides whether
        // userVoice is read, so it is never dereferenced when nothing is stored.
        Voice userVoice = gson.fromJson(jsonVoiceObject, Voice.class);
        if (!jsonVoiceObject.isEmpty()) {
            android.speech.tts.Voice voice = new android.speech.tts.Voice(userVoice.getName(),
                    userVoice.getLocale(),
                    userVoice.getQuality(),
                    userVoice.getLatency(),
                    userVoice.isRequiresNetwork(),
                    userVoice.getFeatures());
            return voice;
        } else {
            return null;
        }
    }

    /**
     * The voice name and the accent name live under keys separate from the full voice object, so
     * saving one of the three never updates the others.
     */
    public void saveUserTextToSpeechVoiceName(String voiceName) {
        spEditor = sharedPreferences.edit();
        spEditor.putString(KEY_USER_TEXT_TO_SPEECH_VOICE_NAME, voiceName);
        spEditor.apply();
        spEditor.commit();
    }
    public void saveUserTextToSpeechAccentName(String accentName) {
        spEditor = sharedPreferences.edit();
        spEditor.putString(KEY_USER_TEXT_TO_SPEECH_ACCENT_NAME, accentName);
        spEditor.apply();
        spEditor.commit();
    }

    /**
     * java.sql.Date prints as yyyy-mm-dd in the default time zone. Only the calendar day of the
     * sync is kept, not the time.
     */
    public void storeLanguageLastSyncDate() {
        long millis = System.currentTimeMillis();
        java.sql.Date date = new java.sql.Date(millis);
        String dateString = String.valueOf(date);

        spEditor = sharedPreferences.edit();
        spEditor.putString(KEY_LANGUAGE_LAST_SYNC_DATE, dateString);
        spEditor.apply();
        spEditor.commit();

    }


    /**
     * True only when the stored day string equals today's. A sync stored at 23:59 reads as stale
     * one minute after midnight, and a value that was never stored gives false.
     */
    public boolean isLanguagesSyncedToLatest() {
        long millis = System.currentTimeMillis();
        java.sql.Date date = new java.sql.Date(millis);
        String todayDate = String.valueOf(date);
        String lastSyncDate = sharedPreferences.getString(KEY_LANGUAGE_LAST_SYNC_DATE, null);

        return lastSyncDate != null ? lastSyncDate.equals(todayDate) : false;
    }

    /**
     * Defaults to false, so no bookmark sync is reported until setIsBookmarkSyncNeeded(true) has
     * been saved.
     */
    public boolean isBookmarkSyncNeeded() {
        return sharedPreferences.getBoolean(KEY_NEED_BOOKMARK_SYNC, false);
    }

    public void setIsBookmarkSyncNeeded(boolean isSyncNeeded) {
        spEditor = sharedPreferences.edit();
        spEditor.putBoolean(KEY_NEED_BOOKMARK_SYNC, isSyncNeeded);
        spEditor.apply();
        spEditor.commit();
    }

}
