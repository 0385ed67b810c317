// Stand-in for Google Play services' error dialog factory, which no registry serves under this name.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class d {
   private d() {
   }

   /** The dialog that tells the Play services error; cancelling it calls the listener. */
   public static Dialog a(int status, Activity activity, int requestCode,
         DialogInterface.OnCancelListener listener) {
      return new AlertDialog.Builder(activity)
         .setTitle("Google Play services")
         .setMessage("Google Play services error: " + GooglePlayServicesUtil.getErrorString(status))
         .setOnCancelListener(listener)
         .create();
   }
}
