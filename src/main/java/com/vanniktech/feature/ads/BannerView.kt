/*
 * Holds the one AdView that load adds, and logs its load failures under the ad unit's tag;
 * onResume shows or hides the slot according to the purchase state.
 */
package com.vanniktech.feature.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.vanniktech.feature.billing.PurchaseInteractor
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.visibleGone

/**
 * The banner slot of a screen; hidden once ads were bought.
 */
class BannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  constructor(context: Context) : this(context, null)

  internal fun load(adUnitId: String) {
    // A second load, for example from another onCreate, keeps the existing AdView and requests
    // nothing new.
    if (childCount > 0) {
      return
    }

    val adView = AdView(context)
    adView.setAdUnitId(adUnitId)
    adView.setAdListener(
      object : AdListener() {
        override fun onAdFailedToLoad(error: AdError) = error.log(adUnitId)
      },
    )
    addView(adView)
    adView.loadAd(adRequest())
  }

  fun onResume(purchaseInteractor: PurchaseInteractor) {
    // Each call adds one more subscription to the interactor's composite, and hasPurchased
    // completes it after its one answer.
    purchaseInteractor.compositeDisposable += purchaseInteractor.hasPurchased().subscribeThrowing { purchased ->
      visibleGone(!purchased)
    }
  }
}
