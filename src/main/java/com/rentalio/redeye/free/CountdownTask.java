/*
 * Each timer firing posts one CountdownTick to the ad's handler thread.
 */
package com.rentalio.redeye.free;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final Ad ad;

	CountdownTask(Ad ad) {
		this.ad = ad;
	}
	
	@Override
	public void run() {
		ad.handler.post(new CountdownTick(this));
	}
}
