package com.taldatia.media;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.taldatia.media.utils.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Settings screen: the text size of the cards and the news notifications, both stored in the
 * default preferences that the rest of the app reads.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @AfterViews
    void setupSettings() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a recreate the fragment manager restores the fragment itself.
        if (getSupportFragmentManager().findFragmentById(R.id.settings_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        finish();
    }

    /**
     * Shows res/xml/preferences.xml. One listener handles both preferences: a new text size marks
     * the open feed and topic picker for recreation so their cards are bound again with it, and
     * the notifications switch subscribes or unsubscribes the news topic at once, as
     * KnappApplication does at every start.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.d(TAG, "Preference %s changed to %s", preference.getKey(), newValue);
                    if ("fontSizelist".equals(preference.getKey())) {
                        if (!newValue.equals(((ListPreference) preference).getValue())) {
                            KnappApplication.recreateMainActivity = true;
                            KnappApplication.recreateCategoryActivity = true;
                        }
                    } else if ("receiveNotifications".equals(preference.getKey())) {
                        if ((Boolean) newValue) {
                            FirebaseMessaging.getInstance().subscribeToTopic("/topics/news");
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/news");
                        }
                    }
                    return true;
                }
            };
            findPreference("fontSizelist").setOnPreferenceChangeListener(listener);
            findPreference("receiveNotifications").setOnPreferenceChangeListener(listener);
        }
    }
}
