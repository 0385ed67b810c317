/*
 * Full-screen ad activity that loads an ad with the emulator and the configured test device ids
 * registered, blocks the back button, and counts down from five seconds with a task scheduled
 * every second. Any move away ends it, because onPause calls finish. onDestroy releases the ad
 * view and cancels both timers.
 */
package com.rentalio.redeye.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class Ad extends Activity 
{
   private AdView adView = null;
   LinearLayout closeLayout;
   TextView closeText;
   /**
    * While true, onBackPressed does nothing; onCreate sets it to true before anything else is
    * loaded.
    */
   Boolean backBlocked = false;
   int secondsRemaining;
   Timer countdownTimer = new Timer();
   Timer closeTimer = new Timer();
   Handler handler = new Handler();

   /**
    * Both tasks receive this activity at construction; in this class only updateTask is ever
    * scheduled.
    */
   TimerTask updateTask = new CountdownTask(this);

   TimerTask closeTask = new CloseTimeoutTask(this);

   public void closeButton(View view)
   {
      Log.d("RedEye.Ad","closeButton: entered");
      finish();
   }

   @Override
   public void onBackPressed()
   {
      Log.d("RedEye.Ad","onBackPressed: entered");
      // When blocked, the press is swallowed, so the close button or leaving the screen (which
      // finishes it through onPause) are the ways out.
      if(!backBlocked)
      {
         super.onBackPressed();
         finish();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.ad);

      // block the back button
      backBlocked = true;

      // get references to the ad layout and the close layout
      adView = (AdView) this.findViewById(R.id.adLayout);
      closeLayout = (LinearLayout)this.findViewById(R.id.closeLayout);

      // create the ad request
      String[] testDevices = getResources().getStringArray(R.array.admob_test_ids);
      AdRequest.Builder builder = new AdRequest.Builder()
         .addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

      // append test devices
      for(int i = 0; i < testDevices.length; ++i)
      {
         builder.addTestDevice(testDevices[i]);
      }

      adView.loadAd(builder.build());

      // load the close buttons text
      Button cb = (Button)this.findViewById(R.id.closeButton);
      cb.setText(Html.fromHtml(getString(R.string.adview_close_button)));

      cb = (Button)this.findViewById(R.id.closeButtonPlacebo);
      cb.setText(Html.fromHtml(getString(R.string.adview_close_button)));

      // setup the countdown
      secondsRemaining = 5;

      // get the remaining seconds text view
      closeText = (TextView)this.findViewById(R.id.closeText);
      closeLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      // updateTask runs immediately and then every 1000 ms on countdownTimer, starting from
      // secondsRemaining of 5.
      countdownTimer.scheduleAtFixedRate(updateTask, 0, 1000);
   }

   @Override
   public void onDestroy() 
   {
      Log.d("RedEye.Ad","onDestroy: entered");
      if(adView != null)
      {
         adView.destroy();
      }

      // Cancelling both timers stops any further task runs once the activity is being destroyed.
      countdownTimer.cancel();
      closeTimer.cancel();

      super.onDestroy();
   }

   @Override
   public void onPause() 
   {
      Log.d("RedEye.Ad","onPause: entered");
      if(adView != null)
      {
         adView.pause();
      }
      super.onPause();

      // Finishing on pause means the ad screen never stays in the background; it has to be
      // launched again to reappear.
      finish();
   }

   @Override
   public void onResume() 
   {
      super.onResume();
      if(adView != null)
      {
         adView.resume();
      }
   }
}
