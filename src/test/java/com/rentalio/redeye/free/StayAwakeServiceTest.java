/*
 * Follows the service through enable, disable, halt and the integrity check, driving it the way a
 * person would. start() opens the app, tap() fires the ongoing notification's content intent, and
 * next() opens whatever activity that produced. Tests that need the ad path install the
 * PlayServicesInstalled shadow so the availability check reports success; without it the flow
 * stops at Main's error dialog. Lock state is read from the latest wake lock handed out, and each
 * test begins from device().
 */
package com.rentalio.redeye.free;

import static com.rentalio.redeye.free.Launch.device;
import static com.rentalio.redeye.free.Launch.next;
import static com.rentalio.redeye.free.Launch.notification;
import static com.rentalio.redeye.free.Launch.open;
import static com.rentalio.redeye.free.Launch.serve;
import static com.rentalio.redeye.free.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StayAwakeServiceTest {
   Application app;

   @Before
   public void setUp() {
      app = device();
   }

   /** A tap on the ongoing notification, as a person makes it. */
   static Activity tap() throws Exception {
      // The pending intent's saved intent is opened directly as an activity, so this assumes the
      // content intent targets an activity.
      return open(shadowOf(notification().contentIntent).getSavedIntent());
   }

   boolean held() {
      return ShadowPowerManager.getLatestWakeLock().isHeld();
   }

   @Test
   @Config(shadows = PlayServicesInstalled.class)
   public void enableCountsDownOnTheAdScreenThenHoldsTheLock() throws Exception {
      start();
      tap();
      // With Play services reported present, the notification tap leads to the Ad screen.
      Ad ad = (Ad) next();
      // Back is ignored while the countdown runs, so the activity must not be finishing yet.
      ad.onBackPressed();
      assertFalse(ad.isFinishing());

      List<String> shown = new ArrayList<String>();
      View close = ad.findViewById(R.id.closeButton);
      // Polls up to 50 times at 200 ms, about ten seconds of real time, because the countdown
      // advances on real time. Each idle lets posted updates reach the views, and distinct
      // non-empty texts are recorded in the order they appear.
      for (int i = 0; i < 50 && close.getVisibility() != View.VISIBLE; i++) {
         Thread.sleep(200);
         shadowOf(Looper.getMainLooper()).idle();
         String text = ((TextView) ad.findViewById(R.id.closeText)).getText().toString();
         if (!text.isEmpty() && !shown.contains(text)) {
            shown.add(text);
         }
      }
      // Cancelling the timer stops further ticks from posting after the loop ends.
      ad.closeTimer.cancel();
      String cd = app.getString(R.string.adview_close_countdown);
      // The expected sequence is the countdown text followed by 4, 3, 2 and 1, then the close
      // label once the button shows.
      assertEquals(Arrays.asList(cd + 4, cd + 3, cd + 2, cd + 1, app.getString(R.string.adview_close_label)), shown);

      // serve() delivers the enable command the Ad screen queued; after it the lock is held and
      // the notification shows the enabled text and ticker.
      serve();
      assertTrue(held());
      assertTrue(StayAwakeService.enabled);
      Notification n = notification();
      assertEquals(app.getString(R.string.notif_enabled_message), n.extras.getCharSequence(Notification.EXTRA_TEXT));
      assertEquals(app.getString(R.string.notif_enabled_ticker), n.tickerText);
      // Once the close button is visible, back does finish the screen.
      ad.onBackPressed();
      assertTrue(ad.isFinishing());
   }

   @Test
   public void enableWithoutPlayServicesShowsMainsErrorDialog() throws Exception {
      start();
      tap();
      Activity main = next();
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      // Cancelling the error dialog makes Main finish once the looper runs; the lock stays
      // released because enable never went through.
      dialog.cancel();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(main.isFinishing());
      assertFalse(held());
   }

   @Test
   @Config(shadows = PlayServicesInstalled.class)
   public void enableOnLowBatteryIsRefused() throws Exception {
      start();
      // The low-battery broadcast marks the battery as not OK, so the later enable tap only shows
      // the refusal toast and opens no activity.
      app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
      serve();
      tap();
      assertEquals(app.getString(R.string.lowbatt_deny_message), ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(app).getNextStartedActivity());
      assertFalse(held());
   }

   @Test
   public void disableReleasesTheLock() throws Exception {
      PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("awakeAtBoot", true).commit();
      start();
      // awakeAtBoot makes the started service hold the lock, so the notification tap here means
      // disable.
      assertTrue(held());
      tap();
      assertFalse(held());
      assertFalse(StayAwakeService.enabled);
      Notification n = notification();
      assertEquals(app.getString(R.string.notif_disabled_message), n.extras.getCharSequence(Notification.EXTRA_TEXT));
      assertEquals(app.getString(R.string.notif_disabled_ticker), n.tickerText);
   }

   @Test
   public void haltStopsTheService() throws Exception {
      PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("awakeAtBoot", true).commit();
      start();
      // With nothing queued, serve() just returns the service instance built during start().
      StayAwakeService service = serve();
      // Command 2, sent through Main, halts the service.
      open(new Intent(app, Main.class).putExtra("Command", 2));
      assertFalse(held());
      assertFalse(StayAwakeService.running);
      assertNull(notification());
      // isStoppedBySelf confirms that the service stopped itself.
      assertTrue(shadowOf(service).isStoppedBySelf());
   }

   @Test
   public void integrityCheckKillsThisBuildButSkipsDebuggableOnes() throws Exception {
      start();
      // With the certificate that device() installs, starting the app shows the integrity toast
      // and kills the process, while the notification is still posted.
      assertTrue(ShadowToast.showedToast(app.getString(R.string.notif_softwarethief_message)));
      assertTrue(ShadowProcess.wasKilled(Process.myPid()));
      assertTrue(notification() != null);

      ShadowProcess.clearKilledProcesses();
      // After the earlier kill record is cleared, marking the app debuggable and creating a fresh
      // service must record no kill, showing that the check is skipped for debuggable builds.
      app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
      Robolectric.buildService(StayAwakeService.class).create();
      assertFalse(ShadowProcess.wasKilled(Process.myPid()));
   }
}
