// Stand-in for Google Mobile Ads' AdView, which no registry serves under this name:
// a blank view that takes the ad request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
   public AdView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /** Loads an ad for the request. */
   public void a(b_2 request) {
      Log.d("AdView", "loading an ad for test devices " + request.testDevices);
   }

   /** Destroys the ad. */
   public void a() {
   }

   /** Pauses the ad. */
   public void b() {
   }

   /** Resumes the ad. */
   public void c() {
   }
}
