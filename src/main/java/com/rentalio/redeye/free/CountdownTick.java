/*
 * Runs one countdown step on the ad's handler: it shows the remaining count, and at zero it stops
 * the countdown, unblocks back, enables the wake lock and schedules closing.
 */
package com.rentalio.redeye.free;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

class CountdownTick implements Runnable {
	final CountdownTask task;

	CountdownTick(CountdownTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Intent i = null;

		// Pre-decrement: starting from 3, ticks show 2 and 1, and the third tick reaches 0 and
		// takes the else branch.
		if((--task.ad.secondsRemaining) > 0) {
			task.ad.closeText.setText(task.ad.getString(R.string.adview_close_countdown) + task.ad.secondsRemaining);
		} else {
			task.ad.countdownTimer.cancel();

			task.ad.backBlocked = false;

			i = new Intent(task.ad.getApplicationContext(), StayAwakeService.class);
			i.putExtra("Command", 99);
			// Command 99 makes StayAwakeService acquire its wake lock and mark itself enabled.
			task.ad.startService(i);

			task.ad.closeLayout.setGravity(Gravity.RIGHT);
			task.ad.closeText.setText(task.ad.getString(R.string.adview_close_label));

			task.ad.findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
			
			// Finish the Activity after 30 seconds
			task.ad.closeTimer.schedule(task.ad.closeTask, 30000L);
		}
	}
}
