/*
 * Shows one daily, identified by the intent's daily id, and lets the user add pictures, rename it,
 * delete it or switch its display. A database query on that id keeps `daily` and the toolbar title
 * current, while the embedded daily view reports clicks and gallery additions back through the
 * `DailyDelegate` callbacks. Menu actions act on `daily`, so they rely on the query having emitted
 * at least once. Each picture added through a successful camera result or the gallery advances a
 * stored counter that chooses between an interstitial ad and a rating prompt. All Rx subscriptions
 * go into one `CompositeDisposable`, which is cleared when the activity is destroyed.
 */
package com.vanniktech.daily

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.russhwolf.settings.SharedPreferencesSettings
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.databinding.ActivityDailyBinding
import com.vanniktech.feature.optStringExtra
import com.vanniktech.feature.ads.adsDelegateFactory
import com.vanniktech.feature.billing.purchaseInteractorAds
import com.vanniktech.feature.daily.DailyDelegate
import com.vanniktech.feature.daily.DailyViewDisplay
import com.vanniktech.feature.daily.dailyDirectory
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.notifications.cancelDailyNotification
import com.vanniktech.feature.languages.localized
import com.vanniktech.feature.languages.recreateIfLanguageChanged
import com.vanniktech.feature.rating.appRating
import com.vanniktech.feature.rating.startNew
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.setText
import com.vanniktech.ui.dialog.SingleLineDialog
import com.vanniktech.ui.finishTransition
import com.vanniktech.ui.homeAsUpIndicator
import com.vanniktech.ui.showYesNoDialog
import com.vanniktech.ui.styledAttributeColor
import com.vanniktech.ui.tintIcons
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToOneNonNull
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.io.deleteRecursively

class DailyActivity : AppCompatActivity(), DailyDelegate {
  private lateinit var binding: ActivityDailyBinding

  /**
   * Holds the daily query, the ads setup, the rename dialog and the ad-or-rating decisions, so
   * `onDestroy` can stop them all at once.
   */
  private val compositeDisposable = CompositeDisposable()
  private val adsPurchaseInteractor by lazy { purchaseInteractorAds(compositeDisposable) }
  private val settings by lazy(NONE) { SharedPreferencesSettings.Factory(this).create() }

  /**
   * Assigned only by the query subscription in `onCreate`, so reading it before the first emission
   * throws `UninitializedPropertyAccessException`.
   */
  lateinit var daily: Daily

  override val adsDelegate by lazy(NONE) { adsDelegateFactory.create() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val dailyId: String? = intent?.getStringExtra(ARG_DAILY_ID)
    binding = ActivityDailyBinding.inflate(layoutInflater)

    // Without an id there is nothing to show, so the activity finishes before setting its content
    // view.
    if (dailyId == null) {
      finish()
    } else {
      setContentView(binding.root)
      setSupportActionBar(binding.toolbar)

      // The query re-emits whenever the row changes, so a rename through the edit dialog updates
      // the title. `mapToOneNonNull` drops the empty result after a delete, so `daily` keeps its
      // last value.
      compositeDisposable += database.dailyQueries
        .byId(dailyId)
        .asObservable()
        .mapToOneNonNull()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeThrowing { daily ->
          this@DailyActivity.daily = daily
          supportActionBar?.setText(daily.name)
        }

      compositeDisposable += adsDelegate.onCreate(
        activity = this@DailyActivity,
        bannerView = binding.bannerView,
        adsPurchaseInteractor = adsPurchaseInteractor,
        bannerDailyId = dailyDependencies.bannerDailyId,
        interstitialDailyId = dailyDependencies.interstitialDailyId
      )

      supportActionBar?.setHomeAsUpIndicator(homeAsUpIndicator())
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      // The optional picture id is passed to the daily view, which receives it as its third
      // argument.
      binding.dailyView.setUp(dailyId, this@DailyActivity, intent?.optStringExtra(ARG_DAILY_PICTURE_ID))
    }
  }

  /**
   * The camera screen is started for a result so that `onActivityResult` can count a successful
   * addition.
   */
  override fun onAddDailyPictureViaCameraClicked() {
    Intent(this, DailyTakePictureActivity::class.java)
      .putExtra("arg-ui-animation-type", 1)
      .putExtra("arg-overlay-style", -1)
      .putExtra(ARG_DAILY_ID, daily.id)
      .apply {
        startActivityForResult(this, REQUEST_CODE_ADD_VIA_CAMERA, null)
        overridePendingTransition(com.vanniktech.feature.R.anim.slide_to_top, com.vanniktech.feature.R.anim.stay)
      }
  }

  /**
   * Without an image view the picture screen slides in. With one, a shared-element transition is
   * built from that view.
   */
  override fun onDailyPictureClicked(imageView: ImageView?, dailyPictureId: String) {
    if (imageView == null) {
      Intent(this, DailyPictureActivity::class.java)
        .putExtra("arg-ui-animation-type", 1)
        .putExtra("arg-overlay-style", -1)
        .putExtra(ARG_DAILY_PICTURE_ID, dailyPictureId)
        .apply {
          startActivity(this, null)
          overridePendingTransition(com.vanniktech.feature.R.anim.slide_to_top, com.vanniktech.feature.R.anim.stay)
        }
    } else {
      // The shared-element name is the transition name that `DailyPictureActivity` gives its target
      // view.
      ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, DailyPictureActivity.SCENE_TRANSITION_NAME)
        .toBundle()
        .let { bundle ->
          Intent(this, DailyPictureActivity::class.java)
            .putExtra("arg-ui-animation-type", 1)
            .putExtra("arg-overlay-style", -1)
            .putExtra(ARG_DAILY_PICTURE_ID, dailyPictureId)
            .also {
              startActivity(it, bundle)
              overridePendingTransition(com.vanniktech.feature.R.anim.slide_to_top, com.vanniktech.feature.R.anim.stay)
            }
        }
    }
  }

  override fun onResume() {
    super.onResume()
    recreateIfLanguageChanged()
    binding.bannerView.onResume(adsPurchaseInteractor)
  }

  override fun onDestroy() {
    super.onDestroy()
    // `clear` disposes every collected subscription but leaves the container usable.
    compositeDisposable.clear()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_daily_activity, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        finish()
        true
      }
      R.id.menuDailyActivityToggle -> {
        binding.dailyView.change(dailyDependencies.preferences.nextDailyViewDisplay())
        // Invalidating the menu makes `onPrepareOptionsMenu` choose the icon for the newly stored
        // display mode.
        invalidateOptionsMenu()
        true
      }
      R.id.menuDailyActivityDelete -> {
        val title = getString(R.string.daily_dialog_delete_title)
        val message = getString(R.string.daily_dialog_delete_message)

        showYesNoDialog(title, message, null, null, {
          // Picture rows go before the daily row inside one transaction. `daily.id` is still
          // readable afterwards because the query subscription ignores the now-missing row.
          database.transaction {
            database.dailyPictureQueries.deleteByDailyId(daily.id)
            database.dailyQueries.deleteById(daily.id)
          }

          dailyDirectory(daily.id).deleteRecursively()
          finish()
          // The notification for this daily is cancelled after the activity has begun finishing.
          cancelDailyNotification(daily.id)
        })
        true
      }
      R.id.menuDailyActivityEdit -> {
        // The name the dialog emits is written as a copy of `daily` with a fresh `updated` time.
        // The byId query then emits the renamed row, which updates the title.
        compositeDisposable += SingleLineDialog()
          .setHint(getString(R.string.name))
          .setText(daily.name)
          .show(this)
          .text()
          .subscribeThrowing { name ->
            database.dailyQueries.upsert(
              daily.copy(
                name = name,
                updated = dailyDependencies.clock.now()
              )
            )
          }

        true
      }
      R.id.menuDailyActivityScrollToTop -> {
        binding.dailyView.scrollToTop()
        true
      }
      R.id.menuDailyActivityScrollToBottom -> {
        binding.dailyView.scrollToBottom()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    val item = menu.findItem(R.id.menuDailyActivityToggle)
    // A `when` over the enum used as an expression must be exhaustive, so a new display value
    // needs an icon here.
    val icon = when (dailyDependencies.preferences.dailyViewDisplay) {
      DailyViewDisplay.LARGE -> R.drawable.ic_img
      DailyViewDisplay.LIST -> R.drawable.ic_list
    }

    item.setIcon(icon)
    menu.tintIcons(
      color = styledAttributeColor(com.google.android.material.R.attr.colorOnPrimary),
      backgroundColor = styledAttributeColor(androidx.appcompat.R.attr.colorPrimary)
    )

    return super.onPrepareOptionsMenu(menu)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result goes to the daily view first, and only successful camera results also count
    // toward the ad-or-rating decision.
    binding.dailyView.onActivityResult(requestCode, resultCode, data)

    if (requestCode == REQUEST_CODE_ADD_VIA_CAMERA && resultCode == RESULT_OK) {
      maybeShowAdOrRating()
    }
  }

  override fun onPictureViaGalleryAdded() {
    maybeShowAdOrRating()
  }

  /**
   * The counter starts at 1 and is incremented on each emission. For an unpurchased user, count 1
   * gives 1 % 2 = 1, which shows the rating prompt, and count 2 gives 0, which shows the
   * interstitial. Users who have purchased always get the rating prompt.
   */
  private fun maybeShowAdOrRating() {
    val count = settings.getInt(PREF_ADDED_DAILY_COUNT_COUNT, defaultValue = 1)

    compositeDisposable += adsPurchaseInteractor
      .hasPurchased()
      .map { !it && count % PREF_ADDED_DAILY_COUNT_MODULO == 0 }
      .subscribeThrowing { shouldShowAd ->
        settings.putInt(PREF_ADDED_DAILY_COUNT_COUNT, count + 1)

        if (shouldShowAd) {
          adsDelegate.showInterstitial()
        } else {
          appRating.startNew(this)
        }
      }
  }

  override fun onBackPressed() {
    // The ads delegate returns true when it has consumed the back press, and only otherwise does
    // normal back navigation run.
    if (!adsDelegate.onBackPressed(this)) {
      super.onBackPressed()
    }
  }

  /**
   * The exit transition runs on every finish path, including home, delete and a missing id.
   */
  override fun finish() {
    super.finish()
    finishTransition()
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    // An empty configuration is applied so that the override below always runs and can localize
    // it.
    applyOverrideConfiguration(Configuration())
  }

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    // Every override configuration is passed through `localized` before it reaches the base class.
    super.applyOverrideConfiguration(overrideConfiguration.localized(this))
  }

  companion object {
    const val ARG_DAILY_ID = "arg-daily-id"
    const val ARG_DAILY_PICTURE_ID = "arg-daily-picture-id"

    /**
     * Identifies the camera result in `onActivityResult`.
     */
    private const val REQUEST_CODE_ADD_VIA_CAMERA = 2355

    private const val PREF_ADDED_DAILY_COUNT_COUNT = "pref-daily-added-daily-count"
    /**
     * With a modulo of 2, every second added picture can show an interstitial.
     */
    private const val PREF_ADDED_DAILY_COUNT_MODULO = 2
  }
}
