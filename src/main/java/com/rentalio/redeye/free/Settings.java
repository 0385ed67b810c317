/*
 * Preference screen that loads its layout from XML and reacts to three keys while resumed. Turning
 * battery-low-abort off raises a warning, a new wake type makes StayAwakeService reload, and the
 * notification switch tells the service to drop or restore its notification. The warning dialogs
 * use the two click listeners to flip a preference back on the negative button. The options menu
 * opens Main with command extras 0 to 2, or About.
 */
package com.rentalio.redeye.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Package-private so the dialog listeners edit the same default preferences; null until
	 * onCreate runs.
	 */
	SharedPreferences preferences;
	private Preference paidVersionPref;
	/**
	 * Holds this activity as the context for the warning dialog builders.
	 */
	private Context context;

	/**
	 * Keys matching none of the three resource strings are ignored. The default of true for
	 * battery-low-abort matches the service, so a missing value counts as enabled.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		Intent svcIntent;
		
		Log.d("RedEye.Settings", "onSharedPreferenceChanged: entered");
		
		if(key.equals(getString(R.string.pref_battLowAbort))) {
			if(sharedPrefs.getBoolean(getString(R.string.pref_battLowAbort), true)) {
				Log.d("RedEye.Settings", "onSharedPreferenceChanged: battLowAbort preference enabled");
			} else {
				Log.d("RedEye.Settings", "onSharedPreferenceChanged: battLowAbort preference disabled");
				
				// Only switching the option off raises the warning; if the negative button
				// restores true, this method runs again into the enabled branch.
				showBatteryWarning();
			}
		} else if(key.equals(getString(R.string.pref_awakeType))) {
			Log.d("RedEye.Settings", "onSharedPreferenceChanged: awakeType changed - reloading service");
			
			svcIntent = new Intent(getApplicationContext(), StayAwakeService.class);
			// Command 3 makes the service reread preferences and rebuild its wake lock, acquiring
			// the new one only if the old one was held.
			svcIntent.putExtra("Command", 3);
			startService(svcIntent);
			
		} else if(key.equals(getString(R.string.pref_disableNotification))) {
			svcIntent = new Intent(getApplicationContext(), StayAwakeService.class);
			
			// Command 6 makes the service call stopForeground(true); command 5 posts the
			// notification again for its current enabled state.
			if(sharedPrefs.getBoolean(getString(R.string.pref_disableNotification), false)) {
				Log.d("RedEye.Settings", "onSharedPreferenceChanged: disableNotification preference enabled");
				svcIntent.putExtra("Command", 6);
				showNotificationWarning();
			} else {
				Log.d("RedEye.Settings", "onSharedPreferenceChanged: disableNotification preference disabled");
				svcIntent.putExtra("Command", 5);
			}
			startService(svcIntent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("RedEye.Settings", "onCreate: entered");
		
		context = this;
		
		// Load the default shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Load the interface from the XML
		addPreferencesFromResource(R.xml.prefs);
		
		// Find the Paid Version Pref and attach the OnPreferenceClickListener to it
		paidVersionPref = findPreference(getString(R.string.pref_paidVersion));
		// findPreference returns null if prefs.xml lacks this key, and this call would then throw
		// a NullPointerException.
		paidVersionPref.setOnPreferenceClickListener(new PaidVersionClickListener(this));
	}
	
	/**
	 * Listening only between onResume and onPause means changes made while this screen is not in
	 * front never reach onSharedPreferenceChanged.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("RedEye.Settings", "onResume: entered");
		
		// Register for notifications on preference changes
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.d("RedEye.Settings", "onPause: entered");
		
		// Unregister from notifications on preference changes
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		Log.d("RedEye.Settings", "onCreateOptionsMenu: entered");
		
		getMenuInflater().inflate(R.menu.bottom_menu, menu);

		// Each item carries its own intent, so choosing it starts that activity with no
		// onOptionsItemSelected override; the Command extra tells Main which action is meant.
		menu.findItem(R.id.bottom_menu_enable).setIntent(new Intent(this, Main.class).putExtra("Command", 0));
		menu.findItem(R.id.bottom_menu_disable).setIntent(new Intent(this, Main.class).putExtra("Command", 1));
		menu.findItem(R.id.bottom_menu_halt).setIntent(new Intent(this, Main.class).putExtra("Command", 2));
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing About instance forward instead of
		// stacking a new one.
		menu.findItem(R.id.bottom_menu_about).setIntent(new Intent(this, About.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

		return true;
	}
	
    private void showBatteryWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        
        dialog.setIcon(R.drawable.command_alert);
        dialog.setTitle(R.string.battery_warning_title);
        dialog.setMessage(Html.fromHtml(getString(R.string.battery_warning_message)));
        // The positive button has no listener, so it only dismisses the dialog and leaves the
        // preference off.
        dialog.setPositiveButton(R.string.warning_posbutton, null);
        dialog.setNegativeButton(R.string.warning_negbutton, new BattLowAbortClickListener(this));
        // Not cancelable, so the back key cannot dismiss it; the user must choose one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    private void showNotificationWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        
        dialog.setIcon(R.drawable.command_alert);
        dialog.setTitle(R.string.notification_warning_title);
        dialog.setMessage(Html.fromHtml(getString(R.string.notification_warning_message)));
        dialog.setPositiveButton(R.string.warning_posbutton, null);
        // The negative button turns the notification switch back off through
        // DisableNotificationClickListener.
        dialog.setNegativeButton(R.string.warning_negbutton, new DisableNotificationClickListener(this));
        dialog.setCancelable(false);
        dialog.show();
    }
}
