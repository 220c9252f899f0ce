/*
 * Decides when to ask for a rating and shows the dialog. RealAppRating keeps three values in
 * Settings: an occasion count that every shouldAsk call raises, the time of the last ask, and
 * whether the user rated. startNew calls shouldAsk and records the ask through onAsked before the
 * dialog shows. Pressing the rate button calls onRated, and that button stays disabled until a
 * star is picked.
 */
package com.vanniktech.feature.rating

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.russhwolf.settings.Settings
import com.vanniktech.feature.R
import com.vanniktech.ui.RatingView
import kotlin.time.Duration.Companion.days
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

const val SYSTEM_SERVICE_APP_RATING = "AppRating"

interface AppRating {
  /** Counts one more occasion to ask and tells whether to ask now. */
  fun shouldAsk(): Boolean

  fun onAsked()

  fun onRated()
}

/**
 * Asks from the [MIN_OCCASIONS]th occasion on, at most once per [ASK_AGAIN_AFTER], until the user
 * rated.
 */
class RealAppRating(
  private val settings: Settings,
  private val clock: Clock,
) : AppRating {
  override fun shouldAsk(): Boolean {
    // Counted on every call, even when the answer is no, so the third call is the first that can
    // return true.
    val occasions = settings.getInt(PREF_OCCASIONS, 0) + 1
    settings.putInt(PREF_OCCASIONS, occasions)
    val askedAt = settings.getLongOrNull(PREF_ASKED_AT)?.let(Instant::fromEpochMilliseconds)
    // E.g. if asked on day 0, a call on day 6 returns false and one on day 7 returns true, unless
    // the user has rated.
    return !settings.getBoolean(PREF_RATED, false) &&
      occasions >= MIN_OCCASIONS &&
      (askedAt == null || clock.now() - askedAt >= ASK_AGAIN_AFTER)
  }

  override fun onAsked() = settings.putLong(PREF_ASKED_AT, clock.now().toEpochMilliseconds())

  override fun onRated() = settings.putBoolean(PREF_RATED, true)

  private companion object {
    const val PREF_OCCASIONS = "pref-app-rating-occasions"
    const val PREF_ASKED_AT = "pref-app-rating-asked-at"
    const val PREF_RATED = "pref-app-rating-rated"
    const val MIN_OCCASIONS = 3
    val ASK_AGAIN_AFTER = 7.days
  }
}

val Context.appRating: AppRating
  get() = applicationContext.getSystemService(SYSTEM_SERVICE_APP_RATING) as AppRating

/**
 * Asks for a rating of one to five stars when [AppRating.shouldAsk] says so; four or five stars
 * lead on to the app's store page.
 */
fun AppRating.startNew(activity: Activity) {
  if (!shouldAsk()) {
    return
  }

  onAsked()
  var rating: Int? = null
  val ratingView = RatingView(activity)
  val dialog = AlertDialog.Builder(activity)
    .setTitle(R.string.rating_title)
    .setMessage(R.string.rating_message)
    .setView(ratingView)
    .setPositiveButton(R.string.rating_rate) { _, _ ->
      onRated()
      // Any rating marks the app as rated, after which shouldAsk returns false. Only four or five
      // stars go on to the store page.
      if ((rating ?: 0) >= 4) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
      }
    }
    .setNegativeButton(R.string.rating_later, null)
    .show()
  val rate = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
  rate.isEnabled = false

  // Renders again on every pick so the view shows the new rating. A pick can also clear it to
  // null, which disables the rate button again.
  fun render() {
    ratingView.setUp(ContextCompat.getColor(activity, R.color.colorSecondary), rating) {
      rating = it
      rate.isEnabled = it != null
      render()
    }
  }
  render()
}
