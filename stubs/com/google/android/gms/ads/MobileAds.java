// Stand-in for the Google Mobile Ads SDK's MobileAds: the SDK's start-up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
  private MobileAds() {
  }

  /** The real SDK connects to its ad server here; the stand-in's AdServer needs no start-up. */
  public static void initialize(Context context) {
  }
}
