/*
 * A preference screen built from the preferences XML, whose language list gets EdgeSettings'
 * labels as entries and its aliases as values when it is created. While resumed, it reacts to
 * preference changes: a new language is applied at once, and a change of the update-check
 * preference closes the screen with RESULT_CHECK_UPDATES, which EdgeActivity's onActivityResult
 * turns into a forced update check.
 */
package com.fendenor.edgehybrid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.fendenor.edgehybrid.util.AppPrefs;
import com.mcbbank.mcbapps.R;

/**
 * The developer settings: language, server and update URLs, the app cache, and the update check.
 */
public class AppPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The result that asks the app for a forced update check. */
    static final int RESULT_CHECK_UPDATES = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        ListPreference language = (ListPreference) findPreference(AppPrefs.LANGUAGE_KEY);
        language.setEntries(EdgeSettings.getInstance().getLanguageLabels());
        language.setEntryValues(EdgeSettings.getInstance().getLanguageAliases());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is only registered between onResume and onPause, so changes made while
        // paused go unseen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (AppPrefs.LANGUAGE_KEY.equals(key)) {
            AppPrefs.applyLocale(this);
        } else if ("pref_checkUpdates".equals(key)) {
            // Any change of this key, on or off, ends the screen with this result.
            setResult(RESULT_CHECK_UPDATES);
            finish();
        }
    }
}
