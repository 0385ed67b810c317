/*
 * Handles the negative button of the low-battery warning by switching the battery-low-abort
 * preference back on, both in stored preferences and in the visible checkbox.
 */
package com.rentalio.redeye.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

class BattLowAbortClickListener implements DialogInterface.OnClickListener {
	final Settings settings;

	BattLowAbortClickListener(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        String key;
        SharedPreferences.Editor editor;
        CheckBoxPreference prefCheckBox;
        
        key = settings.getString(R.string.pref_battLowAbort);
        
        // commit writes at once, so the Settings change listener, while registered, sees true and
        // only logs the enabled state instead of warning again.
        editor = settings.preferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
        
        // The cast requires prefs.xml to declare this key as a CheckBoxPreference.
        prefCheckBox = (CheckBoxPreference) settings.findPreference(key);
        prefCheckBox.setChecked(true);
    }
}
