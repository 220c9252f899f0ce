// Stand-in for the Google Mobile Ads SDK's AdListener: what a banner reports about its loads.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(AdError error) {
  }
}
