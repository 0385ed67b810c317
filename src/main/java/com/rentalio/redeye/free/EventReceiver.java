/*
 * Turns system broadcasts into numeric commands for StayAwakeService, gated by user preferences,
 * and keeps the service's static batteryOk flag current. Each handled action checks one preference
 * and, if it allows, sends the command in a "Command" extra through startService. Boot sends 4,
 * power connected sends 0, and power disconnected, screen off and low battery send 1. Battery okay
 * only updates the flag, and any other action is logged as an error.
 */
package com.rentalio.redeye.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class EventReceiver extends BroadcastReceiver
{
 
   @Override
   public void onReceive(Context context, Intent intent) 
   {
      Log.d("RedEye.EventReceiver", "onReceive: entered");
      SharedPreferences prefs =
         PreferenceManager.getDefaultSharedPreferences(context);

      // prepare this so we don't have to over and over
      String action = intent.getAction();
      // One intent is built up front and reused by whichever branch fires; only that branch adds
      // the Command extra.
      Intent svcIntent = new Intent(context, StayAwakeService.class);

      // start service?
      if(action.equals(Intent.ACTION_BOOT_COMPLETED)) 
      {
         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_BOOT_COMPLETED event");

         // is the user ok with this?
         if(prefs.getBoolean(context.getString(R.string.pref_startAtBoot), 
                             false)) 
         {
            svcIntent.putExtra("Command", 4);
            context.startService(svcIntent); 
         }
      }
      else if(action.equals(Intent.ACTION_BATTERY_LOW)) 
      {
         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_BATTERY_LOW event");

         // set the flag that the battery is OK (or not)
         StayAwakeService.batteryOk = false;

         // if enabled, does the user want us to disable the service
         // at this point?
         if(StayAwakeService.enabled)
         {
            // Unlike the other preferences this one defaults to true, so low battery sends command
            // 1 unless the user turned it off; nothing is sent when the service is not enabled.
            if (prefs.getBoolean(context.getString(R.string.pref_battLowAbort), 
                                 true)) 
            {
               svcIntent.putExtra("Command", 1);
               context.startService(svcIntent); 
            }
         }
      }
      else if(action.equals(Intent.ACTION_BATTERY_OKAY)) 
      {

         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_BATTERY_OKAY event");

         // the battery is OK again
         StayAwakeService.batteryOk = true;
      }
      else if(action.equals(Intent.ACTION_POWER_CONNECTED)) 
      {
         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_POWER_CONNECTED event");

         // The same toggleAC preference gates both connect (command 0) and disconnect (command 1).
         if(prefs.getBoolean(context.getString(R.string.pref_toggleAC), 
                             false)) 
         {
            svcIntent.putExtra("Command", 0);
            context.startService(svcIntent); 
         }
      }
      else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)) 
      {

         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_POWER_DISCONNECTED event");

         if(prefs.getBoolean(context.getString(R.string.pref_toggleAC), 
                             false)) 
         {
            svcIntent.putExtra("Command", 1);
            context.startService(svcIntent); 
         }
      }
      else if(action.equals(Intent.ACTION_SCREEN_OFF)) 
      {
         Log.d("RedEye.EventReceiver",
               "onReceive: Got ACTION_SCREEN_OFF event");
         if(prefs.getBoolean(context.getString(R.string.pref_disableAtScreenOff), 
                             false)) 
         {
            // disable the service
            svcIntent.putExtra("Command", 1);
            context.startService(svcIntent); 
         }
      }
      else
      {
         Log.e("RedEye.EventReceiver",
               "onReceive: Unhandled event type received: " + action);
      }
   }
}
