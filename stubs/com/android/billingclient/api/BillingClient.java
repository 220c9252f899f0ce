// Stand-in for Google Play's billing service (Play Billing Library's BillingClient), which needs the
// Play Store: it answers as a device where nothing was bought. Queries list no purchase and every
// purchase flow ends with BILLING_UNAVAILABLE, so the purchase gates stay shut. Only a test's own
// call to setPurchasedForTest records a purchase; nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class BillingClient {
  public static final int OK = 0;
  public static final int BILLING_UNAVAILABLE = 3;

  private static final Set<String> purchasedProductIds = new CopyOnWriteArraySet<>();

  public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<String> productIds);
  }

  /** For tests only. */
  public static void setPurchasedForTest(String productId, boolean purchased) {
    if (purchased) {
      purchasedProductIds.add(productId);
    } else {
      purchasedProductIds.remove(productId);
    }
  }

  public void queryPurchasesAsync(PurchasesResponseListener listener) {
    listener.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>(purchasedProductIds));
  }

  public BillingResult launchBillingFlow(Activity activity, String productId) {
    return new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
  }
}
