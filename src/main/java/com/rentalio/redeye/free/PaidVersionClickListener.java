/*
 * When the paid-version preference is clicked, opens the address held in a string resource with an
 * ACTION_VIEW intent.
 */
package com.rentalio.redeye.free;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

class PaidVersionClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	PaidVersionClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		Log.d("RedEye.Settings", "pref_paidVersion:onPreferenceClick: entered");
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(R.string.pref_paidVersion_url)));
		settings.startActivity(i);
		
		// Returning true marks the click as handled.
		return true;
	}
}
