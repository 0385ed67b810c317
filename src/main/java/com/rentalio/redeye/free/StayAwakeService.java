package com.rentalio.redeye.free;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Keeps the device awake with a wake lock. Commands arrive as an int Command extra on startService
 * intents, and the static flags expose state to other classes.
 */
public class StayAwakeService extends Service {
	private SharedPreferences prefs;
    public static boolean running = false;
    public static boolean enabled = false;
    public static boolean batteryOk = true;
    private PowerManager.WakeLock wakeLock = null;
    private BroadcastReceiver screenOffReceiver = null;

    /**
     * Initializes the PowerManager.WakeLock from the user's wake preference
     */
    private void initWakeLock() {
		Log.d("RedEye.StayAwakeService", "initWakeLock: entered");

        PowerManager powerManager;
        int wakeLockType = PowerManager.FULL_WAKE_LOCK;
        // Any value other than the three names below, including a missing key, leaves
        // FULL_WAKE_LOCK.
        String pref = prefs.getString("awakeType", "FULL_WAKE_LOCK");

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        if(pref.equals("SCREEN_BRIGHT_WAKE_LOCK")) {
            wakeLockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
        } else if(pref.equals("SCREEN_DIM_WAKE_LOCK")) {
            wakeLockType = PowerManager.SCREEN_DIM_WAKE_LOCK;
        } else if(pref.equals("PARTIAL_WAKE_LOCK")) {
            wakeLockType = PowerManager.PARTIAL_WAKE_LOCK;
        }

        // This replaces the field with a new, unheld lock. Callers that need the held state must
        // release before and reacquire after.
        wakeLock = powerManager.newWakeLock(wakeLockType, "RedEyeWakeLock");

        Log.d("RedEye.StayAwakeService", "initWakeLock: wake lock initialized to " + pref);
    }

	/**
	 * Main command handler
	 * 
	 * @param command interger representing command value
	 */
	private void processCommand(int command) {
		Log.d("RedEye.StayAwakeService", "processCommand: entered");
		
		switch(command) {
			// Check Google Play services and the battery state, then show the ad screen
			case 0: {
				int playStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				Log.d("RedEye.StayAwakeService", "processCommand: playStatus = " + com.google.android.gms.common.GooglePlayServicesUtil.getErrorString(playStatus));

				if(playStatus == com.google.android.gms.common.ConnectionResult.SUCCESS) {
					Log.d("RedEye.StayAwakeService", "processCommand: playStatus success");

					// The low-battery refusal applies only when battLowAbort is on, and an unset
					// value counts as on.
					if(!batteryOk && prefs.getBoolean(getString(R.string.pref_battLowAbort), true)) {
						Log.d("RedEye.StayAwakeService", "processCommand: CMD_ENABLE - aborted due to low battery state");
						Toast.makeText(this, R.string.lowbatt_deny_message, Toast.LENGTH_LONG).show();
						break;
					}

					// A Service context can start an Activity only with FLAG_ACTIVITY_NEW_TASK.
					startActivity(new Intent(this, Ad.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				}

				showPlayServicesError(playStatus);
				break;
			}

			// The ad countdown has finished, so hold the wake lock
			case 99: {
				Log.d("RedEye.StayAwakeService", "processCommand: CMD_ENABLE");

				// Wake locks are reference-counted by default, so these isHeld guards keep one
				// acquire matched by one release.
				if(!wakeLock.isHeld()) {
					wakeLock.acquire();
				}

				setNotification(true, true);
				enabled = true;
				
				break;
			}

			// Release the wake lock and show the disabled state
			case 1: {
				Log.d("RedEye.StayAwakeService", "processCommand: CMD_DISABLE");
				
				if(wakeLock.isHeld()) {
					wakeLock.release();
				}

				setNotification(false, true);
				enabled = false;
				
				break;
			}

			// Shut the service down
			case 2: {
				Log.d("RedEye.StayAwakeService", "processCommand: CMD_EXIT");
				haltService();
				
				break;
			}

			// Some preferences have changed, and so we need to notify the service
			// for them to take effect.
			case 3: {
				Log.d("RedEye.StayAwakeService", "processCommand: CMD_RELOAD");

				// Captured before initWakeLock replaces the lock. The old lock is released so it
				// does not stay held, and the new one takes over the held state.
				Boolean wasHeld = wakeLock.isHeld();

				// Reload the shared preferences
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				// Reinitialize the wake lock with the new settings
                if(wasHeld)
                    wakeLock.release();

                initWakeLock();

                if(wasHeld)
                    wakeLock.acquire();
				
				break;
			}
	
			// Initial state, following the awakeAtBoot preference
			case 4: {
				// If the awakeAtBoot preference indicates not to awake the screen
				if(prefs.getBoolean(getString(R.string.pref_awakeAtBoot), false) == false) {
					Log.d("RedEye.StayAwakeService", "processCommand: CMD_INIT - awakeAtBoot is disabled");
					
					if(wakeLock.isHeld())
						wakeLock.release();

					enabled = false;
				} else {
					Log.d("RedEye.StayAwakeService", "processCommand: CMD_INIT - awakeAtBoot is enabled");

					if(!wakeLock.isHeld())
						wakeLock.acquire();

					enabled = true;
				}

				// No ticker here, unlike the user-triggered enable and disable.
				setNotification(enabled, false);

				break;
			}

			// Re-enable the status bar notification
			case 5: {
				Log.d("RedEye.StayAwakeService", "processCommand: CMD_NOTIF - Notifications have been enabled");
				setNotification(enabled, false);

				break;
			}

			// Disable the status bar notification
			case 6: {
				Log.d("RedEye.StayAwakeService", "proccesCommand: CMD_NOTIF - Notifications have been disabled");
				// Passing true also removes the notification. The service keeps running but leaves
				// the foreground.
				stopForeground(true);

				break;
			}

			// Unknown command values are ignored.
			default:
				break;
		}
	}

	/**
	 * Updates the notification with the state.
	 * 
	 * @param state
	 */
	private void setNotification(boolean state, boolean showTicker) {
		Log.d("RedEye.StayAwakeService", "setNotif: entered");
		
		// With notifications disabled this does nothing, so the service is not put in the
		// foreground.
		if(prefs.getBoolean(getString(R.string.pref_disableNotification), false) == false) {
			Notification notif = null;
			Intent notifIntent = new Intent(getApplicationContext(), Main.class);
			PendingIntent contentIntent;
			String mesg = null;
			String ticker = null;
			
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			if(state) {
				Log.d("RedEye.StayAwakeService", "setNotif: setting notification to show enabled state");
				
				// Tapping the notification sends Main the opposite command: disable while enabled,
				// enable while disabled.
				notifIntent.putExtra("Command", 1);
				
				if(showTicker)
					ticker = getString(R.string.notif_enabled_ticker);
				
				notif = new Notification(R.drawable.redeye_enabled_notif, ticker, System.currentTimeMillis());
				
				mesg = getString(R.string.notif_enabled_message);
			} else {
				Log.d("RedEye.StayAwakeService", "setNotif: setting notification to show disabled state");
				
				notifIntent.putExtra("Command", 0);
				
				if(showTicker)
					ticker = getString(R.string.notif_disabled_ticker);
				
				notif = new Notification(R.drawable.redeye_disabled_notif, ticker, System.currentTimeMillis());
				
				mesg = getString(R.string.notif_disabled_message);
			}

			notif.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// Command extra on each call.
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif.setLatestEventInfo(getApplicationContext(), getString(R.string.notif_title), mesg, contentIntent);

			// The id is always 1, so each call replaces the single notification rather than adding
			// another.
			startForeground(1, notif);
		}
	}

	/*
	 * Checks for the presence of the given package and returns true on found
	 */
	private boolean isPackageInstalled(String packagename) {
		try {
		    // Only the thrown NameNotFoundException signals absence. The returned info is not
		    // used.
		    this.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		    return true;
		}
		catch (PackageManager.NameNotFoundException e) {
		    return false;
		}
	}
	
	/**
	 * Shut down the service
	 */
	private void haltService() {
		Log.d("RedEye.StayAwakeService", "haltService: entered");
		
		if(wakeLock.isHeld())
			wakeLock.release();

		running = false;
		enabled = false;

		// The notification is removed before the service stops itself.
		stopForeground(true);
		stopSelf();
	}
	
	/**
	 * Displays the dialog telling the user that Google Play services
	 * has some kind of error.
	 * 
	 * @param playStatus The return code from the call to isGooglePlayServicesAvailable.
	 */
	private void showPlayServicesError(final int playStatus) {
		Log.d("RedEye.StayAwakeService", "showGooglePlayUnavailableError: entered");
		// Recoverable statuses go to Main with Dialog 0 and the status code, since an Activity is
		// needed to show a dialog.
		if(com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(playStatus)) {
			// There is probably an update or user action we could do
			Intent i = new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("Dialog", 0);
			i.putExtra("playStatus", playStatus);
			startActivity(i);
		} else {
			// Simply tell the user it's a no-go
			Toast.makeText(this, "Google Play Services error - " + com.google.android.gms.common.GooglePlayServicesUtil.getErrorString(playStatus), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Checks whether the app has been tampered with.
	 * 
	 * Debuggable builds skip the checks. Otherwise the app counts as tampered
	 * if any of the listed Lucky Patcher packages is installed, or if the
	 * signing certificate does not match the expected one.
	 * 
	 * @return Returns true if the app has been tampered with in any way
	 */
	private boolean isTampered() {
		// Stays 0 for debuggable builds, so they always report untampered.
		int tampered = 0;
		
		// Mask the ApplicationInfo flags of our package down to android:debuggable
		final int modeMask = getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
		
		// Only check builds that are not debuggable
		if(modeMask == 0) {
			final String[] appids = getResources().getStringArray(R.array.luckypatcher_appids);
			int sigcode = 0;

			// See if any of the supported Lucky Patcher variants are installed.
			for(int i = 0; i < appids.length; i++) {
				// Finding any one package from the resource array is enough.
				if(isPackageInstalled(appids[i])) {
					tampered = 1;
					break;
				}
			}

			// If Lucky Patcher isn't installed, try another method.
			if(tampered == 0) {
				try {
					// XOR mask applied to the signature hash code
					final int sigxor = 0x25d6a376;
					final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
					
					// Get the signature from PackageManager, and XOR it so that
					// no unencrypted hash of the valid signature is stored anywhere
					sigcode = packageInfo.signatures[0].hashCode() ^ sigxor;
					
					// The expected value is defined in an integer resource
					if(sigcode != getResources().getInteger(R.integer.app_id_sigcode)) {
						tampered = 1;
					} else {
						Log.d("RedEye.StayAwakeService", "Integrity check passed");
					}

				} catch(PackageManager.NameNotFoundException e) {
					// We should really never end up here...
					tampered = 1;
				}
			}
		}
		
		return (tampered == 1) ? true : false;
	}

	/**
	 * Runs when binding to this service from other activities is attempted.
	 * 
	 * @return Returns null, since this service is not allowed to be bound to.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d("RedEye.StayAwakeService", "onBind: not allowed");
		return null;
	}

	/**
	 * Runs when the service is created and launched for the first time.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d("RedEye.StayAwakeService", "onCreate: entered");

		// killProcess below ends the process at once, without onDestroy running.
		running = true;

		// Check all the supported cases for the app being tampered with.
		if(isTampered() == true) {
			Toast.makeText(this, getString(R.string.notif_softwarethief_message), Toast.LENGTH_LONG).show();
			Log.d("RedEye.StayAwakeService", "Integrity checks failed!");
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// Load the shared preferences into prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Create a broadcast receiver to receive the SCREEN_OFF broadcasts
		if(screenOffReceiver == null) {
			Log.d("RedEye.StayAwakeService", "onCreate: Init broadcast listener for SCREEN_OFF");
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			screenOffReceiver = new EventReceiver();
			registerReceiver(screenOffReceiver, filter);
		}
		
		// Initialize the wake lock from settings if it's currently null
		if(wakeLock == null) {
			Log.d("RedEye.StayAwakeService", "onCreate: initializing new wakelock object");
			initWakeLock();
		}
	}

	/**
	 * Runs when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("RedEye.StayAwakeService", "onDestroy: entered");

		haltService();
		unregisterReceiver(screenOffReceiver);
	}
	
	/**
	 * Runs when the service is issued startService().
	 * 
	 * @return	1 (START_STICKY), see the Android Service API documentation for values. 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle dataBundle;

		super.onStartCommand(intent, flags, startId);
		
		Log.d("RedEye.StayAwakeService", "onStartCommand: entered");
		
		// If the Intent has sent the service any data with it
		if(intent != null) {
			Log.d("RedEye.StayAwakeService", "onStartCommand: valid Intent provided");

			// Get the bundle data sent with the intent
			dataBundle = intent.getExtras();
	
			// If the data was sent successfully, extract the command
			// from the data and process it
			if(dataBundle != null && dataBundle.containsKey("Command")) {
				// The cast expects an Integer extra. Another type throws ClassCastException, and a
				// null value throws NullPointerException.
				int command = (Integer) dataBundle.get("Command");
				processCommand(command);
			} else {
				// An intent without a Command extra is treated as disable.
				processCommand(1);
			}
		} else {
			// A null intent means a sticky restart. No command runs, so the lock stays as onCreate
			// left it: not held.
			Log.e("RedEye.StayAwakeService", "onStartCommand: Service restarting from having been killed - state lost!");
		}

		// START_STICKY has the system recreate the service after it is killed, delivering a null
		// intent.
		return START_STICKY;
	}
}
