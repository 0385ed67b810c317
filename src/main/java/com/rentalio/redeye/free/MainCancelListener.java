/*
 * Finishes the Main activity when a dialog using this listener is cancelled.
 */
package com.rentalio.redeye.free;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
	final Main main;

	MainCancelListener(Main main) {
		this.main = main;
	}

	@Override
	public void onCancel(DialogInterface di) {
		main.finish();
	}
}
