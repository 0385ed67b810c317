package com.rentalio.redeye.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: `mvn -q test -Dtest=Launch` opens the app from its launcher intent, with Robolectric
 * as the host, and prints what a person would see. Its static methods do the host's part, and no
 * more, for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
   /**
    * The one service instance serve() builds. device() resets it to null so each test creates its
    * own.
    */
   static ServiceController<StayAwakeService> service;

   /** The device: the installed app holds a signing certificate, and no service runs yet. */
   static Application device() {
      Application app = RuntimeEnvironment.getApplication();
      // The installed package gets a signing certificate, and the tests in StayAwakeServiceTest
      // run against this one.
      shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
         .signatures = new Signature[] { new Signature("30820122300d06092a864886f70d0101") };
      // These statics outlive a test in the same JVM, so each test resets them here.
      StayAwakeService.running = false;
      StayAwakeService.enabled = false;
      StayAwakeService.batteryOk = true;
      service = null;
      return app;
   }

   /** Idles the main looper and starts, on the one service, each command the code sent it. */
   static StayAwakeService serve() {
      shadowOf(Looper.getMainLooper()).idle();
      Intent i;
      while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
         // Only the first intent creates the service. Later intents go to the same instance, as
         // repeated starts reach one running service.
         if (service == null) {
            service = Robolectric.buildService(StayAwakeService.class, i).create();
         }
         // Every command gets flags 0 and start id 1; the id is never incremented.
         service.withIntent(i).startCommand(0, 1);
         // A command may post work or start more services, and idling first lets those join this
         // loop.
         shadowOf(Looper.getMainLooper()).idle();
      }
      // Null when no command was sent since device().
      return service == null ? null : service.get();
   }

   /** Opens the activity that the intent names, then serves what it sent the service. */
   static Activity open(Intent intent) throws ClassNotFoundException {
      Class<? extends Activity> type =
         Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      serve();
      return activity;
   }

   /** The activity that the code asked the host to open last. */
   static Activity next() throws ClassNotFoundException {
      // Consumes the latest started activity. If none was started, the null intent fails in
      // open().
      return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
   }

   /** Opens the app from its launcher intent, as a person does, and returns the screen it shows. */
   static Activity start() throws ClassNotFoundException {
      Application app = RuntimeEnvironment.getApplication();
      // The launcher intent opens Main, which starts another screen; next() returns that screen.
      open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
      return next();
   }

   /** The ongoing notification, or null. */
   static Notification notification() {
      NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
         .getSystemService(Context.NOTIFICATION_SERVICE);
      // Only the first notification is returned; any others are ignored.
      return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
   }

   @Test
   public void launch() throws Exception {
      Application app = device();
      Activity screen = start();

      System.out.println("== " + screen.getTitle());
      PreferenceScreen prefs = ((PreferenceActivity) screen).getPreferenceScreen();
      for (int p = 0; p < prefs.getPreferenceCount(); p++) {
         Preference pref = prefs.getPreference(p);
         Object value = pref instanceof TwoStatePreference ? ((TwoStatePreference) pref).isChecked()
            : pref instanceof ListPreference ? ((ListPreference) pref).getValue() : "";
         System.out.println("   " + pref.getTitle() + ": " + value);
      }
      Notification n = notification();
      System.out.println("Notification: " + (n == null ? "none" : n.extras.getCharSequence(Notification.EXTRA_TITLE)
         + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
      for (Toast t : shadowOf(app).getShownToasts()) {
         // The toast text is read by reflection from the shadow's "text" field.
         System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(t), "text"));
      }
   }
}
