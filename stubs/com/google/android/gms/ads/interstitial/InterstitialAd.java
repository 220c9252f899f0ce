// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a full-screen ad. Its loads end with no
// fill (see AdServer), so no instance is ever handed out and none is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;

public final class InterstitialAd {
  private InterstitialAd() {
  }

  public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<InterstitialAd> callback) {
    AdServer.load(adUnitId, request, callback::onAdFailedToLoad);
  }

  public void show(Activity activity) {
    throw new IllegalStateException("The stand-in never loads an interstitial ad");
  }
}
