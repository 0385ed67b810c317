// Stand-in for Google Mobile Ads' ad request builder, which no registry serves under this name.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
   private final List<String> testDevices = new ArrayList<String>();

   /** Adds a test device. */
   public d_2 b(String device) {
      testDevices.add(device);
      return this;
   }

   /** Builds the request. */
   public b_2 a() {
      return new b_2(testDevices);
   }
}
