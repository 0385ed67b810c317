/*
 * Checks the launcher activity. Built from the package's launch intent, it must queue service
 * command 4, hand over to the Settings screen and finish itself. That leaves the service running
 * but disabled, with its wake lock not held and a disabled-state notification. A second case
 * passes an unknown Dialog extra and expects a toast and a finishing activity.
 */
package com.rentalio.redeye.free;

import static com.rentalio.redeye.free.Launch.device;
import static com.rentalio.redeye.free.Launch.next;
import static com.rentalio.redeye.free.Launch.notification;
import static com.rentalio.redeye.free.Launch.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
   Application app;

   @Before
   public void setUp() {
      app = device();
   }

   @Test
   public void launcherStartsServiceDisabledAndOpensSettings() throws Exception {
      Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Activity main = Robolectric.buildActivity(Main.class, launcher).setup().get();

      // peek reads the queued service intent without removing it, so serve() below still delivers
      // it to the service.
      assertEquals(4, shadowOf(app).peekNextStartedService().getIntExtra("Command", -1));
      serve();
      assertTrue(next() instanceof Settings);
      assertTrue(main.isFinishing());
      assertTrue(StayAwakeService.running);
      assertFalse(StayAwakeService.enabled);
      // The latest wake lock is the one the service created; being disabled means the lock exists
      // but is not held.
      PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
      assertFalse(lock.isHeld());
      Notification n = notification();
      assertEquals(app.getString(R.string.notif_title), n.extras.getCharSequence(Notification.EXTRA_TITLE));
      assertEquals(app.getString(R.string.notif_disabled_message), n.extras.getCharSequence(Notification.EXTRA_TEXT));
   }

   @Test
   public void unknownDialogTypeIsToastedAndClosesMain() throws Exception {
      // Dialog value 7 is expected to fall outside the types Main handles.
      Activity main = Launch.open(new Intent(app, Main.class).putExtra("Dialog", 7));
      assertTrue(ShadowToast.showedToast("Invalid dialog request type"));
      assertTrue(main.isFinishing());
   }
}
