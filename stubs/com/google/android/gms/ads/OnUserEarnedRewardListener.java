// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener: told when a rewarded ad was
// watched to its end.
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
  void onUserEarnedReward();
}
