// Stand-in for the Google Mobile Ads SDK's AdView: a banner slot. Its loads end with no fill (see
// AdServer), so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
  private String adUnitId;
  private AdListener adListener = new AdListener() { };

  public AdView(Context context) {
    super(context);
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    AdServer.load(adUnitId, request, error -> adListener.onAdFailedToLoad(error));
  }
}
