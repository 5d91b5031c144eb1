/*
 * A preference row drawn with a button widget layout; a click runs the hosting AppPreferences
 * screen's change handler for the "pref_checkUpdates" key, as if that preference had changed.
 */
package com.fendenor.edgehybrid.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;

import com.mcbbank.mcbapps.R;
import com.fendenor.edgehybrid.AppPreferences;

/**
 * Preference with a button that triggers an update check.
 * 
 */
public class ButtonPreference extends Preference {

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.button_layout);
	}

	@Override
	protected void onClick() {
		// The cast requires the preference to be shown inside an AppPreferences context; any other
		// host makes a click throw ClassCastException.
		final AppPreferences preferences = (AppPreferences) getContext();
		final SharedPreferences sharedPreferences = getSharedPreferences();
		preferences.onSharedPreferenceChanged(sharedPreferences, "pref_checkUpdates");
	}

}
