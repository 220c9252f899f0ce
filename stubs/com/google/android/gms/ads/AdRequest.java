// Stand-in for the Google Mobile Ads SDK's AdRequest: the request an ad is loaded with.
package com.google.android.gms.ads;

public class AdRequest {
  public static final int ERROR_CODE_NO_FILL = 3;

  protected AdRequest() {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
