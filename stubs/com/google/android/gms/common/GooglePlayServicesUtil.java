// Stand-in for Google Play services' GooglePlayServicesUtil: the real check needs Google's own
// Play services app. This one asks the device's PackageManager whether that app is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
   private GooglePlayServicesUtil() {
   }

   public static int isGooglePlayServicesAvailable(Context context) {
      try {
         context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
         return 0;
      } catch (PackageManager.NameNotFoundException e) {
         return 1;
      }
   }

   public static boolean isUserRecoverableError(int status) {
      return status == 1;
   }

   public static String getErrorString(int status) {
      switch (status) {
         case 0: return "SUCCESS";
         case 1: return "SERVICE_MISSING";
         default: return "UNKNOWN_ERROR_CODE";
      }
   }
}
