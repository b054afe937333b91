/*
 * Shows the app's preference screen inside a toolbar activity and applies the night-mode switch as
 * soon as it changes. onCreate places a SettingsFragment, built from the preferences XML, into the
 * container. The fragment listens for preference changes only between onResume and onPause. For
 * the night_mode key it sets the AppCompat default night mode, logs an analytics event and raises
 * MyApplication.nightModeChanged.
 */
package com.telderix.mobile.tsx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyPreferenceActivity extends AppCompatActivity {

    private static final String TAG = MyPreferenceActivity.class.getName();

    /**
     * Static so that the static nested SettingsFragment can log through it; it is assigned at the
     * end of onCreate, after the fragment transaction is committed.
     */
    private static FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_preference);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(getString(R.string.pref_title));

        // Set the support action bar
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        ActionBar actionBar = getSupportActionBar();

        // Show the action bar home button and allow for back navigation.
        actionBar.setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pref_container, new SettingsFragment())
                .commit();

        /* Obtain the Firebase Analytics instance */
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Starts true for each new fragment and is cleared in onResume, so
         * onSharedPreferenceChanged ignores every call made before the fragment first resumes.
         */
        private boolean skipInitialChange = true;

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so the listener is only active between these two
            // calls.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            skipInitialChange = false;
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            // This runs while the fragment is being created, before onResume clears
            // skipInitialChange, so this call stops at the skip check and changes nothing.
            onSharedPreferenceChanged(preferences, "night_mode");
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

            if (skipInitialChange) {
                return;
            }

            Log.d(TAG, "key=" + key);

            if ("night_mode".equals(key)) {

                Preference preference = findPreference(key);
                if (preference instanceof SwitchPreferenceCompat) {
                    // Reads the state from the switch itself rather than from the preferences; a
                    // preference of any other type under this key is ignored.
                    boolean value = ((SwitchPreferenceCompat) preference).isChecked();

                    // Log the preference change event
                    analytics.logEvent("change_preference", null);

                    int mode = value ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
                    AppCompatDelegate.setDefaultNightMode(mode);

                    // Only raised here and never cleared in this class; it lives in MyApplication
                    // for other screens to read.
                    MyApplication.nightModeChanged = true;
                }
            }
        }
    }
}
