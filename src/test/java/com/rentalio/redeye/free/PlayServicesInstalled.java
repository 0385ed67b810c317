package com.rentalio.redeye.free;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google's own Play services app, which no test can install: its check wants Google's
 * signature on it.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesInstalled {
   @Implementation
   protected static int isGooglePlayServicesAvailable(Context context) {
      // Every availability check reports success, so ad-screen tests run as if Play services were
      // present.
      return ConnectionResult.SUCCESS;
   }
}
