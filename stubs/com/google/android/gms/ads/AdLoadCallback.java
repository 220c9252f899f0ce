// Stand-in for the Google Mobile Ads SDK's AdLoadCallback: the outcome of loading a full-screen ad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
  public void onAdLoaded(AdT ad) {
  }

  public void onAdFailedToLoad(AdError error) {
  }
}
