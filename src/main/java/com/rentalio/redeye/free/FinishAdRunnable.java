/*
 * Finishes the ad activity on the handler where CloseTimeoutTask posts it.
 */
package com.rentalio.redeye.free;

class FinishAdRunnable implements Runnable {
	final CloseTimeoutTask task;

	FinishAdRunnable(CloseTimeoutTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.ad.finish();
	}
}
