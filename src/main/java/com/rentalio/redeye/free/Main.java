/*
 * Entry activity that makes sure StayAwakeService is running and then acts on its launch intent's
 * extras. A "Command" extra is relayed to the service and the activity finishes; a "Dialog" extra
 * shows the dialog of that type; an intent with no extras or neither key opens Settings and
 * finishes. The start in onResume uses the same Command extra when present and 4 otherwise.
 */
package com.rentalio.redeye.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class Main extends Activity 
{
   private void openSettings()
   {
      Log.d("RedEye.Main", "loadInitialActivity: entered");

      // Calling finish right after startActivity removes this activity from the back stack, so
      // Back from Settings does not return to it.
      Intent settingsIntent = new Intent(getApplicationContext(), 
                                         Settings.class);
      startActivity(settingsIntent);
      finish();
   }

   private void relayCommand(int command)
   {
      Intent serviceIntent = new Intent(getApplicationContext(), 
                                        StayAwakeService.class);
      serviceIntent.putExtra("Command", command);
      this.startService(serviceIntent);

      Log.d("RedEye.Main",
            "handleServiceCommand: relayed command " + 
            command + " to StayAwakeService");
   }

   private void handleDialog(int type)
   {
      switch(type)
      {
      case 0:
         {
            // alert dialog - GMS error
            com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(
               (Integer)getIntent().getExtras().get("playStatus"),
               this, -1, new MainCancelListener(this)).show();
            Log.d("RedEye.Main",
                  "handleDialog: displayed Google Play Services error dialog");
         }
         break;

      default:
         {
            // display invalid type
            Toast.makeText(this, "Invalid dialog request type", Toast.LENGTH_LONG)
               .show();
            Log.d("RedEye.Main",
                  "handleDialog: displays invalid dialog request type error");
            finish();
         }
         break;
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();
      Log.d("RedEye.Main", "onResume: entered");

      // if the service is not running - hark! start it
      if(false == StayAwakeService.running)
      {
         Log.d("RedEye.Main",
               "onResume: start StayAwakeService");

         // initially, try to start the service by default
         int command = 4;

         // hark! but wait - did something pass in the intent
         // to override that?
         Intent startingIntent = this.getIntent();
         if(startingIntent != null)
         {
            Bundle extras = startingIntent.getExtras();
            if(extras != null)
            {
               if(extras.containsKey("Command"))
               {
                  command = extras.getInt("Command");
               }
            }
         }

         Intent serviceIntent = new Intent(getApplicationContext(), 
                                           StayAwakeService.class);
         serviceIntent.putExtra("Command", command);
         this.startService(serviceIntent);
      }

      // is there input that indicates what to do
      Bundle extras = this.getIntent().getExtras();
      if(extras != null)
      {
         if(extras.containsKey("Command"))
         {
            Log.d("RedEye.Main","onResume: relaying to service");
            // This runs even when the service was just started above, so in that case the service
            // receives the command in both intents before the activity finishes.
            relayCommand((Integer)extras.get("Command"));
            finish();
         }
         else if(extras.containsKey("Dialog"))
         {
            Log.d("RedEye.Main","onResume: toast message");
            // The activity stays open for the dialog; handleDialog finishes it only for an unknown
            // type.
            handleDialog((Integer)extras.get("Dialog"));
         }
         else
         {
            Log.d("RedEye.Main",
                  "onResume: unknown intent - ignored");
            openSettings();
         }
      }
      else
      {
         Log.d("RedEye.Main","onResume: launch settings page");
         openSettings();
      }
   }

}
