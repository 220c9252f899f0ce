package com.vanniktech.feature.billing

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.russhwolf.settings.SharedPreferencesSettings
import com.vanniktech.feature.R
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.rxbilling.RxBillingException
import com.vanniktech.ui.showError
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Asks the billing service whether [sku] was bought and buys it. Subscriptions it starts itself
 * go into [compositeDisposable], so they end with the screen that owns it.
 */
class PurchaseInteractor internal constructor(
  private val activity: Activity,
  private val sku: String,
  internal val compositeDisposable: CompositeDisposable,
) {
  private val billingClient = BillingClient()

  /** Emits once whether [sku] was bought. */
  fun hasPurchased(): Observable<Boolean> = Observable.create { emitter ->
    billingClient.queryPurchasesAsync { result, productIds ->
      if (result.responseCode == BillingClient.OK) {
        emitter.onNext(sku in productIds)
        emitter.onComplete()
      } else {
        emitter.onError(RxBillingException(result.responseCode, result.debugMessage))
      }
    }
  }

  /** Starts the purchase flow; [onPurchased] runs once bought, failures are shown. */
  fun purchase(onPurchased: () -> Unit) {
    compositeDisposable += Completable
      .fromAction {
        val result = billingClient.launchBillingFlow(activity, sku)
        if (result.responseCode != BillingClient.OK) {
          throw RxBillingException(result.responseCode, result.debugMessage)
        }
      }
      .subscribe({ onPurchased() }) { throwable ->
        if (throwable.shouldLog()) {
          Timber.e(throwable)
        }
        activity.showError(R.string.billing_purchase_failed)
      }
  }
}

fun purchaseInteractorAds(activity: Activity, compositeDisposable: CompositeDisposable) =
  PurchaseInteractor(activity, SKU_REMOVE_ADS, compositeDisposable)

@JvmName("purchaseInteractorAdsOf")
fun Activity.purchaseInteractorAds(compositeDisposable: CompositeDisposable) = purchaseInteractorAds(this, compositeDisposable)

/**
 * Runs [onPurchased] straight away unless [showPurchase]. Otherwise it does so only once [sku] is
 * bought; while it is not, a dialog offers to buy it or to watch an ad instead ([onNotPurchased]).
 */
@CheckReturnValue
fun Activity.purchaseIfNecessary(
  showPurchase: Boolean,
  sku: String,
  onPurchased: () -> Disposable,
  onNotPurchased: () -> Unit,
): Disposable {
  if (!showPurchase) {
    return onPurchased()
  }

  val compositeDisposable = CompositeDisposable()
  val purchaseInteractor = PurchaseInteractor(this, sku, compositeDisposable)
  compositeDisposable += purchaseInteractor.hasPurchased().subscribeThrowing { purchased ->
    if (purchased) {
      compositeDisposable += onPurchased()
    } else {
      AlertDialog.Builder(this)
        .setTitle(R.string.billing_purchase_title)
        .setMessage(R.string.billing_purchase_message)
        .setPositiveButton(R.string.billing_purchase_buy) { _, _ -> purchaseInteractor.purchase { compositeDisposable += onPurchased() } }
        .setNeutralButton(R.string.billing_purchase_watch_ad) { _, _ -> onNotPurchased() }
        .setNegativeButton(R.string.cancel, null)
        .show()
    }
  }
  return compositeDisposable
}

/**
 * Every [REMOVE_ADS_DIALOG_EVERY]th call, while ads are not bought, offers to buy their removal;
 * [onPurchased] runs once bought.
 */
@CheckReturnValue
fun maybeShowRemoveAdsDialog(
  activity: Activity,
  purchaseInteractor: PurchaseInteractor,
  onPurchased: () -> Unit,
): Disposable {
  val settings = SharedPreferencesSettings.Factory(activity).create()
  val count = settings.getInt(PREF_REMOVE_ADS_DIALOG_COUNT, 0) + 1
  settings.putInt(PREF_REMOVE_ADS_DIALOG_COUNT, count)

  return purchaseInteractor.hasPurchased()
    .filter { purchased -> !purchased && count % REMOVE_ADS_DIALOG_EVERY == 0 }
    .subscribeThrowing {
      AlertDialog.Builder(activity)
        .setTitle(R.string.billing_remove_ads_title)
        .setMessage(R.string.billing_remove_ads_message)
        .setPositiveButton(R.string.billing_remove_ads_buy) { _, _ -> purchaseInteractor.purchase(onPurchased) }
        .setNegativeButton(R.string.cancel, null)
        .show()
    }
}

private const val SKU_REMOVE_ADS = "remove_ads"
private const val PREF_REMOVE_ADS_DIALOG_COUNT = "pref-remove-ads-dialog-count"
private const val REMOVE_ADS_DIALOG_EVERY = 10
