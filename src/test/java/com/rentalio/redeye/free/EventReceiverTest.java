/*
 * Drives the broadcast receiver with system actions and checks which integer command, if any, it
 * passes on to the service. Each test starts from device(), which resets the service's static
 * flags, and changes default shared preferences between broadcasts. command() sends one action,
 * idles the main looper so the receiver runs, and reads the next started-service intent. The
 * expected commands are 4 at boot, 0 on power connected, and 1 for every disabling case.
 */
package com.rentalio.redeye.free;

import static com.rentalio.redeye.free.Launch.device;
import static com.rentalio.redeye.free.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {
   Application app;
   SharedPreferences prefs;

   @Before
   public void setUp() {
      app = device();
      prefs = PreferenceManager.getDefaultSharedPreferences(app);
   }

   /** Broadcasts the action as the system does; returns the command it sent the service, or null. */
   Integer command(String action) {
      app.sendBroadcast(new Intent(action));
      // Idling the main looper lets the receiver handle the broadcast before the started-service
      // queue is read; without it the queue would still be empty.
      shadowOf(Looper.getMainLooper()).idle();
      Intent sent = shadowOf(app).getNextStartedService();
      // A service intent without a Command extra yields -1, which no test expects, so such an
      // intent fails its assertion.
      return sent == null ? null : sent.getIntExtra("Command", -1);
   }

   @Test
   public void bootStartsTheServiceOnlyWithStartAtBoot() {
      assertNull(command(Intent.ACTION_BOOT_COMPLETED));
      prefs.edit().putBoolean("startAtBoot", true).commit();
      assertEquals(Integer.valueOf(4), command(Intent.ACTION_BOOT_COMPLETED));
   }

   @Test
   public void lowBatteryDisablesOnlyWhenEnabledAndAllowed() {
      assertNull(command(Intent.ACTION_BATTERY_LOW));
      // The first low-battery broadcast clears batteryOk even though no command is sent, because
      // the service is not enabled yet.
      assertFalse(StayAwakeService.batteryOk);
      StayAwakeService.enabled = true;
      assertEquals(Integer.valueOf(1), command(Intent.ACTION_BATTERY_LOW));
      prefs.edit().putBoolean("battLowAbort", false).commit();
      // With battLowAbort turned off, low battery sends nothing even while the service is enabled.
      assertNull(command(Intent.ACTION_BATTERY_LOW));
      assertNull(command(Intent.ACTION_BATTERY_OKAY));
      assertTrue(StayAwakeService.batteryOk);
   }

   @Test
   public void powerTogglesOnlyWithToggleAC() {
      assertNull(command(Intent.ACTION_POWER_CONNECTED));
      assertNull(command(Intent.ACTION_POWER_DISCONNECTED));
      prefs.edit().putBoolean("toggleAC", true).commit();
      assertEquals(Integer.valueOf(0), command(Intent.ACTION_POWER_CONNECTED));
      assertEquals(Integer.valueOf(1), command(Intent.ACTION_POWER_DISCONNECTED));
   }

   @Test
   public void screenOffDisablesOnceTheServiceListens() throws Exception {
      prefs.edit().putBoolean("disableAtScreenOff", true).commit();
      // Before start() this broadcast yields no command despite the preference; after start()
      // opens the app and serves its commands, the same action yields 1.
      assertNull(command(Intent.ACTION_SCREEN_OFF));
      start();
      assertEquals(Integer.valueOf(1), command(Intent.ACTION_SCREEN_OFF));
   }

   @Test
   public void unknownActionSendsNothing() {
      // The receiver is called directly rather than through a broadcast, so an action it was never
      // registered for still reaches onReceive.
      new EventReceiver().onReceive(app, new Intent("com.rentalio.redeye.free.UNKNOWN"));
      assertNull(shadowOf(app).getNextStartedService());
   }
}
