/*
 * Drives the main screen under Robolectric to check several behaviours: how adding pictures is
 * gated by purchases and ads, how interstitials and the rating prompt take turns after gallery
 * adds, how often the remove-ads dialog appears, how ad errors are classified and when the rating
 * prompt asks. Tests seed the database through the app context, set purchase flags on
 * BillingClient and run posted work with idle(). They then read what the shadows recorded: the
 * next started activity, the latest dialog and the latest toast.
 */
package com.vanniktech.daily

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdError
import com.russhwolf.settings.SharedPreferencesSettings
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.ads.AdsError
import com.vanniktech.feature.ads.asAdsError
import com.vanniktech.feature.ads.ignoreLog
import com.vanniktech.feature.billing.maybeShowRemoveAdsDialog
import com.vanniktech.feature.billing.purchaseInteractorAds
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.rating.RealAppRating
import io.reactivex.disposables.CompositeDisposable
import kotlin.time.Duration.Companion.days
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsTest {
  private val context = RuntimeEnvironment.getApplication()

  /**
   * Runs after every test, so purchases a test turned on never carry over to the next one.
   */
  @After fun noPurchases() {
    BillingClient.setPurchasedForTest("unlimited_pictures", false)
    BillingClient.setPurchasedForTest("remove_ads", false)
  }

  /**
   * Stores one daily "a" plus count pictures p0, p1 and so on, on consecutive days starting at day
   * 1 of the month; a count above 30 asks for a day the month lacks and throws.
   */
  private fun storePictures(count: Int) {
    val now = Instant.parse("2024-06-15T12:00:00Z")
    context.database.dailyQueries.upsert(Daily("a", now, "Album", now, true))
    repeat(count) {
      context.database.dailyPictureQueries.upsert(DailyPicture("p$it", now, LocalDate(2024, 6, 1 + it), now, "daily/a/p$it.jpg", 640, 480, "a"))
    }
  }

  /**
   * Runs everything queued on the main looper, so dialogs, toasts and started activities that the
   * screen posts exist before the asserts.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Starts the main screen from its "import picture" shortcut, which goes through the gate. */
  private fun importPictureShortcut(): DailyMainActivity {
    val intent = Intent(context, DailyMainActivity::class.java).putExtra(DailyMainActivity.ARG_SHORTCUT, "import_picture")
    // setup() takes the activity through create, start and resume before idle().
    return Robolectric.buildActivity(DailyMainActivity::class.java, intent).setup().get().also { idle() }
  }

  /**
   * nextStartedActivity removes the intent it returns, so a second call looks at the next one or
   * gets null.
   */
  private fun DailyMainActivity.openedPicker() = shadowOf(this).nextStartedActivity?.action == Intent.ACTION_GET_CONTENT

  /**
   * Null when no dialog has been shown in this test.
   */
  private fun latestAlertDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

  private fun DailyMainActivity.bannerVisibility() = findViewById<View>(R.id.bannerView).visibility

  /**
   * Nine pictures stay under the gate: the picker opens straight away and no dialog appears.
   */
  @Test fun belowTenPicturesAddingGoesAhead() {
    storePictures(9)
    val activity = importPictureShortcut()

    assertTrue(activity.openedPicker())
    assertNull(latestAlertDialog())
  }

  /**
   * Ten pictures hit the gate. Its dialog offers buying (positive button) or watching a rewarded
   * ad (neutral button), and neither lets the picture through here.
   */
  @Test fun fromTenPicturesBillingAnswersUnpaidAndTheRewardedAdHasNoFill() {
    storePictures(10)

    // Buying: the billing stand-in answers unpaid.
    val buying = importPictureShortcut()
    assertFalse(buying.openedPicker())
    assertEquals(View.VISIBLE, buying.bannerVisibility())
    latestAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    assertEquals(context.getString(R.string.billing_purchase_failed), ShadowToast.getTextOfLatestToast())
    assertFalse(buying.openedPicker())

    // Watching an ad instead: none is ever filled, so no reward.
    val watching = importPictureShortcut()
    latestAlertDialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
    idle()
    assertEquals(context.getString(R.string.ads_rewarded_not_available), ShadowToast.getTextOfLatestToast())
    assertFalse(watching.openedPicker())
    // No picture was added by either attempt.
    assertEquals(10L, context.database.dailyPictureQueries.count().executeAsOne())
  }

  /**
   * With both purchases on, the same ten pictures pass the gate without a dialog and the banner
   * view is gone.
   */
  @Test fun purchasesSetByTheTestPassTheGateAndHideTheBanner() {
    storePictures(10)
    BillingClient.setPurchasedForTest("unlimited_pictures", true)
    BillingClient.setPurchasedForTest("remove_ads", true)
    val activity = importPictureShortcut()

    assertTrue(activity.openedPicker())
    assertNull(latestAlertDialog())
    assertEquals(View.GONE, activity.bannerVisibility())
  }

  @Test fun afterAddedPicturesInterstitialAndRatingAlternate() {
    val activity = Robolectric.buildActivity(DailyMainActivity::class.java).setup().get()
    // Adds 1, 3 are rating occasions 1, 2 (too early to ask); 2, 4 ask for an interstitial, which
    // never fills.
    repeat(4) {
      activity.onPictureViaGalleryAdded()
      idle()
    }
    assertNull(latestAlertDialog())

    // Add 5 is the third rating occasion: the prompt asks.
    activity.onPictureViaGalleryAdded()
    idle()
    val prompt = latestAlertDialog()!!
    val rate = prompt.getButton(DialogInterface.BUTTON_POSITIVE)
    // The rate button stays disabled until a star is picked; picking the fifth star updates its
    // description and enables it.
    assertFalse(rate.isEnabled)
    prompt.findViewById<View>(com.vanniktech.feature.R.id.star5)!!.performClick()
    assertEquals(context.getString(R.string.selected_xs, "5"), prompt.findViewById<View>(com.vanniktech.feature.R.id.star5)!!.contentDescription)
    assertTrue(rate.isEnabled)
    rate.performClick()
    idle()
    val store = shadowOf(activity).nextStartedActivity
    assertEquals("https://play.google.com/store/apps/details?id=${context.packageName}", store.dataString)

    // Add 6 is an interstitial again, add 7 a rating occasion after the user rated: neither opens anything.
    repeat(2) {
      activity.onPictureViaGalleryAdded()
      idle()
    }
    // Still the same dialog object, so neither add showed a new prompt.
    assertSame(prompt, latestAlertDialog())
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  /**
   * Counts calls: the screen's start plus 8 calls make 9 with no dialog, and the next call, the
   * tenth, shows it.
   */
  @Test fun removeAdsDialogEveryTenthTimeUntilBought() {
    val activity = Robolectric.buildActivity(DailyMainActivity::class.java).setup().get()
    val interactor = purchaseInteractorAds(activity, CompositeDisposable())
    // The screen's start was the first time.
    repeat(8) { maybeShowRemoveAdsDialog(activity, interactor) {} }
    assertNull(latestAlertDialog())
    maybeShowRemoveAdsDialog(activity, interactor) {}
    val dialog = latestAlertDialog()!!
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    assertEquals(context.getString(R.string.billing_purchase_failed), ShadowToast.getTextOfLatestToast())

    // Once bought, ten further calls, a whole cycle, show nothing new.
    BillingClient.setPurchasedForTest("remove_ads", true)
    repeat(10) { maybeShowRemoveAdsDialog(activity, interactor) {} }
    assertSame(dialog, latestAlertDialog())
  }

  @Test fun adErrorsAreClassifiedMessagesFirst() {
    // Builds an AdError with the given code and message under the ads domain and classifies it.
    fun error(code: Int, message: String) = AdError(code, message, "com.google.android.gms.ads").asAdsError()

    assertEquals(AdsError.NO_INTERNET, error(2, "error while connecting to ad server: Failed to connect to x"))
    assertEquals(AdsError.EXPECTED, error(0, "Error while connecting to ad server: SSL handshake aborted: x"))
    assertEquals(AdsError.EXPECTED, error(3, "Received error HTTP response code: 500"))
    // Code 0 with "Internal error" is expected; code 1 only when the ad was shown already.
    assertEquals(AdsError.EXPECTED, error(0, "internal error."))
    assertEquals(AdsError.EXPECTED, error(1, "The ad has already been shown."))
    assertEquals(AdsError.OTHER, error(1, "Invalid request."))
    // Hostname failures anywhere in the message (case-sensitive) beat the code.
    assertEquals(AdsError.NO_INTERNET, error(2, "x: Unable to resolve host \"a.b\""))
    assertEquals(AdsError.NETWORK_ERROR, error(2, "x: unable to resolve host \"a.b\""))
    assertEquals(AdsError.NO_FILL, error(3, "No fill."))
    assertEquals(AdsError.NO_FILL, error(9, "No ad to show."))
    assertEquals(AdsError.INTERNAL_ERROR, error(0, "Something failed."))

    // ignoreLog is true for the no-fill error and false for an unexplained internal one.
    assertTrue(AdError(3, "No fill.", "d").ignoreLog())
    assertFalse(AdError(0, "Something failed.", "d").ignoreLog())
  }

  @Test fun appRatingAsksFromTheThirdOccasionWeeklyUntilRated() {
    var now = Instant.parse("2024-06-15T12:00:00Z")
    // The clock reads the var now, so moving now moves the time RealAppRating sees.
    val clock = object : Clock {
      override fun now() = now
    }
    val rating = RealAppRating(SharedPreferencesSettings.Factory(context).create("rating"), clock)

    // Each shouldAsk call counts an occasion: the first two answer false, the third true.
    assertEquals(listOf(false, false, true), List(3) { rating.shouldAsk() })
    rating.onAsked()
    // Six days after onAsked it does not ask again; a seventh day makes it ask.
    now += 6.days
    assertFalse(rating.shouldAsk())
    now += 1.days
    assertTrue(rating.shouldAsk())
    // After onRated it stays quiet even 30 days on.
    rating.onRated()
    now += 30.days
    assertFalse(rating.shouldAsk())
  }
}
