// Stand-in for the ad server behind the Google Mobile Ads SDK (not an SDK class): it never has an
// ad to serve, so every load ends, on the main thread as the SDK's callbacks do, with a no-fill
// AdError. Nothing is ever shown and no reward is ever granted.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdServer {
  private AdServer() {
  }

  public interface OnFailed {
    void onFailed(AdError error);
  }

  public static void load(String adUnitId, AdRequest request, OnFailed onFailed) {
    AdError noFill = new AdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    new Handler(Looper.getMainLooper()).post(() -> onFailed.onFailed(noFill));
  }
}
