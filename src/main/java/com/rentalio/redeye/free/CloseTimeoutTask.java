/*
 * On timer expiry, posts FinishAdRunnable to the ad's handler to close the ad.
 */
package com.rentalio.redeye.free;

import java.util.TimerTask;

class CloseTimeoutTask extends TimerTask {
	final Ad ad;

	CloseTimeoutTask(Ad ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		ad.handler.post(new FinishAdRunnable(this));
	}
}
