// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd: a full-screen ad that grants a
// reward. Its loads end with no fill (see AdServer), so none is ever shown and no reward is granted.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedInterstitialAd {
  private RewardedInterstitialAd() {
  }

  public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedInterstitialAd> callback) {
    AdServer.load(adUnitId, request, callback::onAdFailedToLoad);
  }

  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    throw new IllegalStateException("The stand-in never loads a rewarded interstitial ad");
  }
}
