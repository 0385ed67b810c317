/*
 * Exercises the Settings screen reached through start(), after setting awakeAtBoot so the service
 * begins with its lock held. Taps go through performClick on the preference, and dialog answers go
 * through the latest AlertDialog. Each is followed by serve(), so commands the screen sent the
 * service are delivered before the assertions. The cases cover the wake-lock type list, the
 * battery-guard and notification warnings whose No answer undoes the change, the paid-version
 * link, and the options menu that routes commands through Main.
 */
package com.rentalio.redeye.free;

import static com.rentalio.redeye.free.Launch.device;
import static com.rentalio.redeye.free.Launch.notification;
import static com.rentalio.redeye.free.Launch.serve;
import static com.rentalio.redeye.free.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
   Application app;
   SharedPreferences prefs;
   Settings settings;

   @Before
   public void setUp() throws Exception {
      app = device();
      prefs = PreferenceManager.getDefaultSharedPreferences(app);
      prefs.edit().putBoolean("awakeAtBoot", true).commit();
      // The cast relies on start() returning Settings, the screen Main hands over to.
      settings = (Settings) start();
   }

   /** A person's tap on the preference with that key. */
   void tap(String key) {
      settings.findPreference(key).performClick(settings.getPreferenceScreen());
      // Without serve() the service intents the tap queued stay pending, and lock or notification
      // checks would see the old state.
      serve();
   }

   /** A tap on the latest dialog's negative button. */
   void answerNo() {
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      serve();
   }

   @Test
   public void wakeTypeReloadsTheServiceWithTheChosenLock() {
      tap("awakeType");
      // List index 3 is expected to store PARTIAL_WAKE_LOCK; reordering the list's entries changes
      // which index does.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
      serve();
      assertEquals("PARTIAL_WAKE_LOCK", prefs.getString("awakeType", null));
      PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
      // mFlags is read by reflection because the lock object exposes no getter for it; masking
      // with WAKE_LOCK_LEVEL_MASK drops any non-level flag bits, so only the lock level is
      // compared.
      int flags = ReflectionHelpers.getField(lock, "mFlags");
      assertEquals(PowerManager.PARTIAL_WAKE_LOCK, flags & PowerManager.WAKE_LOCK_LEVEL_MASK);
      assertTrue(lock.isHeld());
   }

   @Test
   public void batteryGuardWarningsNoTurnsItBackOn() {
      tap("battLowAbort");
      // The tap turns the checkbox off at once, before the warning dialog is answered.
      assertFalse(prefs.getBoolean("battLowAbort", true));
      AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(app.getString(R.string.battery_warning_title), shadowOf(warning).getTitle());
      answerNo();
      // Answering No writes true back to the preference and rechecks the box, so both the stored
      // value and the widget are asserted.
      assertTrue(prefs.getBoolean("battLowAbort", false));
      assertTrue(((CheckBoxPreference) settings.findPreference("battLowAbort")).isChecked());
   }

   @Test
   public void notificationSwitchRemovesItAndNoBringsItBack() {
      tap("disableNotification");
      // The notification disappears as soon as the switch is tapped, while the warning is still
      // open.
      assertNull(notification());
      assertEquals(app.getString(R.string.notification_warning_title),
         shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
      answerNo();
      assertFalse(((CheckBoxPreference) settings.findPreference("disableNotification")).isChecked());
      assertNotNull(notification());
   }

   @Test
   public void paidVersionOpensItsAddress() {
      tap("paidVersion");
      Intent view = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals(app.getString(R.string.pref_paidVersion_url), view.getDataString());
   }

   @Test
   public void menuOpensMainWithItsCommandsAndAbout() {
      Menu menu = shadowOf(settings).getOptionsMenu();
      int[] items = { R.id.bottom_menu_enable, R.id.bottom_menu_disable, R.id.bottom_menu_halt };
      // The loop index doubles as the expected command: enable sends 0, disable 1 and halt 2,
      // matching the order of items in the array.
      for (int command = 0; command < items.length; command++) {
         menu.performIdentifierAction(items[command], 0);
         Intent sent = shadowOf(app).getNextStartedActivity();
         assertEquals(Main.class.getName(), sent.getComponent().getClassName());
         assertEquals(command, sent.getIntExtra("Command", -1));
      }
      menu.performIdentifierAction(R.id.bottom_menu_about, 0);
      assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
   }
}
