package com.vanniktech.feature.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.vanniktech.feature.R
import com.vanniktech.feature.billing.PurchaseInteractor
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.showError
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import timber.log.Timber

const val SYSTEM_SERVICE_AD_DELEGATE_FACTORY = "system-service-ad-delegate-factory"

interface AdsDelegateAble {
  val adsDelegate: AdsDelegate
}

object AdsDelegateFactory {
  fun create() = AdsDelegate()
}

/** The factory the application hands out as its [SYSTEM_SERVICE_AD_DELEGATE_FACTORY] service. */
val Context.adsDelegateFactory: AdsDelegateFactory
  get() = applicationContext.getSystemService(SYSTEM_SERVICE_AD_DELEGATE_FACTORY) as AdsDelegateFactory

fun Context.initializeAds() = MobileAds.initialize(this)

/**
 * One screen's ads: its banner and an interstitial kept loaded, both only while ads were not
 * bought.
 */
class AdsDelegate internal constructor() {
  private var activity: Activity? = null
  private var interstitialId: String? = null
  private var interstitialAd: InterstitialAd? = null

  @CheckReturnValue
  fun onCreate(
    activity: Activity,
    bannerView: BannerView,
    adsPurchaseInteractor: PurchaseInteractor,
    bannerDailyId: String,
    interstitialDailyId: String,
  ): Disposable {
    this.activity = activity
    interstitialId = interstitialDailyId

    return adsPurchaseInteractor.hasPurchased()
      .filter { purchased -> !purchased }
      .subscribeThrowing {
        bannerView.load(bannerDailyId)
        loadInterstitial()
      }
  }

  /** Shows the loaded interstitial, if there is one. */
  fun showInterstitial() {
    activity?.let(::showInterstitial)
  }

  /** Returns true when it showed an interstitial instead of letting the screen go back. */
  fun onBackPressed(activity: Activity) = showInterstitial(activity)

  private fun showInterstitial(activity: Activity): Boolean {
    val ad = interstitialAd ?: return false
    interstitialAd = null
    ad.show(activity)
    loadInterstitial()
    return true
  }

  private fun loadInterstitial() {
    val activity = activity ?: return
    val adUnitId = interstitialId ?: return
    InterstitialAd.load(
      activity,
      adUnitId,
      adRequest(),
      object : AdLoadCallback<InterstitialAd>() {
        override fun onAdLoaded(ad: InterstitialAd) {
          interstitialAd = ad
        }

        override fun onAdFailedToLoad(error: AdError) = error.log(adUnitId)
      },
    )
  }
}

/**
 * Loads and shows a rewarded ad; [onRewarded] runs once it was watched. When none can be had, the
 * user is told so.
 */
fun AdsDelegate.showAdRewarding(activity: Activity, adUnitId: String, onRewarded: () -> Unit) = RewardedInterstitialAd.load(
  activity,
  adUnitId,
  adRequest(),
  object : AdLoadCallback<RewardedInterstitialAd>() {
    override fun onAdLoaded(ad: RewardedInterstitialAd) = ad.show(activity) { onRewarded() }

    override fun onAdFailedToLoad(error: AdError) {
      error.log(adUnitId)
      activity.showError(R.string.ads_rewarded_not_available)
    }
  },
)

internal fun AdError.log(adUnitId: String) {
  if (!ignoreLog()) {
    Timber.tag(adUnitId.tag()).w(debugMessage())
  }
}
