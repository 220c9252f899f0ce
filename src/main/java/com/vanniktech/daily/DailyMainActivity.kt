/*
 * Hosts the home screen: it lists the dailies, starts new ones, and sends shortcut, deep-link and
 * share intents to the right action. The list view reports user actions back through the
 * DailyListDelegate callbacks. Those callbacks open DailyActivity or DailyTakePictureActivity.
 * Returning results and gallery imports go through maybeShowAdOrRating, which uses a persisted
 * counter to pick between an interstitial and a rating prompt. Every Rx subscription is added to
 * one CompositeDisposable, which is cleared in onDestroy. The binding must be set in onCreate
 * before any other member touches it.
 */
package com.vanniktech.daily

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.russhwolf.settings.SharedPreferencesSettings
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.daily.databinding.ActivityDailyMainBinding
import com.vanniktech.feature.ads.adsDelegateFactory
import com.vanniktech.feature.billing.maybeShowRemoveAdsDialog
import com.vanniktech.feature.billing.purchaseInteractorAds
import com.vanniktech.feature.daily.DailyListDelegate
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.importFromGallery
import com.vanniktech.feature.languages.localized
import com.vanniktech.feature.languages.recreateIfLanguageChanged
import com.vanniktech.feature.rating.appRating
import com.vanniktech.feature.rating.startNew
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.LoadingDialog
import com.vanniktech.ui.asSharing
import com.vanniktech.ui.clicksThrottled
import com.vanniktech.ui.setText
import com.vanniktech.ui.show
import com.vanniktech.ui.styledAttributeColor
import com.vanniktech.ui.tintIcons
import com.vanniktech.ui.dialog.SingleLineDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import timber.log.Timber

class DailyMainActivity : AppCompatActivity(), DailyListDelegate {
  private lateinit var binding: ActivityDailyMainBinding
  /**
   * Collects every subscription made by this activity, and is also handed to the purchase
   * interactor; onDestroy clears it.
   */
  private val compositeDisposable = CompositeDisposable()
  /**
   * LazyThreadSafetyMode.NONE means initialization is unsynchronized, so this value is expected to
   * be first read from a single thread.
   */
  private val adsPurchaseInteractor by lazy(mode = LazyThreadSafetyMode.NONE) {
    purchaseInteractorAds(this, compositeDisposable)
  }
  override val adsDelegate by lazy(mode = LazyThreadSafetyMode.NONE) {
    adsDelegateFactory.create()
  }
  private val settings by lazy(mode = LazyThreadSafetyMode.NONE) {
    SharedPreferencesSettings.Factory(this).create()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // binding is lateinit, so any callback reaching it before this assignment would throw.
    binding = ActivityDailyMainBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setText(R.string.daily)
    supportActionBar?.setDisplayHomeAsUpEnabled(false)

    binding.dailyListView.setUp(this)
    // Handles content shared in the launching intent; content shared to an already running
    // instance arrives through onNewIntent instead.
    binding.dailyListView.handleSharing(intent?.asSharing())
    compositeDisposable += binding.fab.clicksThrottled().subscribeThrowing { onCreateDailyClicked() }
    compositeDisposable += adsDelegate.onCreate(
      this,
      binding.bannerView,
      adsPurchaseInteractor,
      dailyDependencies.bannerHomeId,
      dailyDependencies.interstitialHomeId,
    )
    // When the remove-ads dialog finishes, the banner is refreshed again, the same as in onResume.
    compositeDisposable += maybeShowRemoveAdsDialog(this, adsPurchaseInteractor) { onResumeAdsBanner() }

    handleDeeplink()

    // A shortcut action takes priority; the migration check runs only when no shortcut was
    // resolved.
    val shortCut = DailyShortCut.of(intent?.getStringExtra(ARG_SHORTCUT))
    if (shortCut != null) {
      // The extra is removed so that a recreation with the same intent, such as after a language
      // change, does not repeat the shortcut action.
      intent?.removeExtra(ARG_SHORTCUT)
      when (shortCut) {
        DailyShortCut.CREATE_ALBUM -> onCreateDailyClicked()
        DailyShortCut.IMPORT_PICTURE -> compositeDisposable += importFromGallery(this, adsDelegate, REQUEST_CODE_SHORTCUT_GALLERY)
        DailyShortCut.TAKE_PICTURE -> binding.dailyListView.takePicture()
      }
    } else if (dailyDependencies.migrater.needsMigration()) {
      val dialog = LoadingDialog.show(this)

      // The migration runs on the io scheduler, and the dialog is dismissed on the main thread
      // whether it succeeds or fails; a failure is logged.
      compositeDisposable += Completable.fromRunnable { dailyDependencies.migrater.migrateDate() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          { dialog.dismiss() },
          {
            dialog.dismiss()
            Timber.e(it)
          },
        )
    }
  }

  private fun handleDeeplink() {
    val uri = intent?.data
    if (uri != null) {
      if (uri.scheme == "daily" && uri.host == "album") {
        val dailyId = uri.getQueryParameter("id")
        if (dailyId != null) {
          openDaily(dailyId, uri.getQueryParameter("dailyPictureId"))
        }
      }
    }
  }

  /**
   * Only sharing is handled for later intents; deep links and shortcuts are read from the intent
   * only in onCreate.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    binding.dailyListView.handleSharing(intent.asSharing())
  }

  override fun onEmptyState(isShowing: Boolean) {
    binding.fab.show(!isShowing)
  }

  override fun onAddPictureClicked(daily: Daily) {
    // The request code routes the result back to onActivityResult, where a successful capture
    // leads to maybeShowAdOrRating.
    startActivityForResult(
      Intent(this, DailyTakePictureActivity::class.java)
        .putExtra("arg-ui-animation-type", 1)
        .putExtra("arg-overlay-style", -1)
        .putExtra(DailyTakePictureActivity.ARG_DAILY_ID, daily.id),
      REQUEST_CODE_ADD_VIA_CAMERA,
      null,
    )
    // This must follow the start call so the transition applies to the activity just launched.
    overridePendingTransition(com.vanniktech.feature.R.anim.slide_to_top, com.vanniktech.feature.R.anim.stay)
  }

  override fun onDailyClicked(daily: Daily) {
    openDaily(daily.id, null)
  }

  override fun onDailyPictureClicked(dailyPicture: DailyPicture) {
    openDaily(dailyPicture.daily, dailyPicture.id)
  }

  /**
   * dailyPictureId may be null, in which case the extra is stored as null.
   */
  private fun openDaily(dailyId: String, dailyPictureId: String?) {
    startActivity(
      Intent(this, DailyActivity::class.java)
        .putExtra("arg-ui-animation-type", 0)
        .putExtra("arg-overlay-style", -1)
        .putExtra(DailyActivity.ARG_DAILY_ID, dailyId)
        .putExtra(
          DailyActivity.ARG_DAILY_PICTURE_ID,
          dailyPictureId,
        ),
    )
    overridePendingTransition(com.vanniktech.feature.R.anim.slide_from_right, com.vanniktech.feature.R.anim.slide_to_left)
  }

  override fun onCreateDailyClicked() {
    // Each name the dialog emits creates a daily with a random UUID, with created and updated both
    // set to now and the reminder on. The daily is stored synchronously in the subscriber and then
    // opened.
    compositeDisposable += SingleLineDialog()
      .setHint(getString(R.string.name))
      .show(this)
      .text()
      .subscribeThrowing {
        val now = dailyDependencies.clock.now()
        val daily = Daily(
          id = UUID.randomUUID().toString(),
          created = now,
          name = it,
          updated = now,
          dailyReminder = true,
        )
        database.dailyQueries.upsert(daily)
        onDailyClicked(daily)
      }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The list view sees every result first; the checks below react only to this activity's own
    // request codes.
    binding.dailyListView.onActivityResult(requestCode, resultCode, data)

    val uri = data?.data

    when {
      requestCode == REQUEST_CODE_ADD_VIA_CAMERA && resultCode == RESULT_OK -> maybeShowAdOrRating()
      // A gallery import from the shortcut counts only when it succeeded and returned a URI.
      requestCode == REQUEST_CODE_SHORTCUT_GALLERY && resultCode == RESULT_OK && uri != null -> binding.dailyListView.handleUri(uri)
    }
  }

  override fun onPictureViaGalleryAdded() {
    maybeShowAdOrRating()
  }

  // Alternates between an interstitial (when ads were not purchased) and the app rating prompt.
  private fun maybeShowAdOrRating() {
    // The count is read before the purchase check and saved as count + 1 once it emits. With the
    // default 1 and modulo 2, the first call gives 1 % 2 = 1, so the rating prompt shows and 2 is
    // stored. The next call gives 2 % 2 = 0, so an interstitial shows unless ads were purchased.
    // Purchasers always get the rating path.
    val count = settings.getInt(PREF_ADDED_DAILY_COUNT_COUNT, 1)

    compositeDisposable += adsPurchaseInteractor.hasPurchased()
      .map { purchased -> !purchased && count % PREF_ADDED_DAILY_COUNT_MODULO == 0 }
      .subscribeThrowing { showInterstitial ->
        settings.putInt(PREF_ADDED_DAILY_COUNT_COUNT, count + 1)
        if (showInterstitial) {
          adsDelegate.showInterstitial()
        } else {
          appRating.startNew(this)
        }
      }
  }

  override fun onResume() {
    super.onResume()
    // The language check runs before the banner refresh; if it recreates the activity, this
    // instance goes away.
    recreateIfLanguageChanged()
    onResumeAdsBanner()
  }

  internal fun onResumeAdsBanner() {
    binding.bannerView.onResume(adsPurchaseInteractor)
  }

  override fun onBackPressed() {
    // The ads delegate may consume the back press; the default behaviour runs only when it returns
    // false.
    if (!adsDelegate.onBackPressed(this)) {
      super.onBackPressed()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // clear disposes every held subscription but leaves the container usable.
    compositeDisposable.clear()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_main_activity, menu)
    // The menu icons are tinted with the theme's colorOnPrimary so they match the toolbar.
    val colorOnPrimary = styledAttributeColor(com.google.android.material.R.attr.colorOnPrimary)
    menu.tintIcons(colorOnPrimary)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.menuMainActivitySettings -> {
        startActivity(
          Intent(this, DailySettingsActivity::class.java)
            .putExtra("arg-ui-animation-type", 1)
            .putExtra("arg-overlay-style", -1),
          null,
        )
        overridePendingTransition(com.vanniktech.feature.R.anim.slide_to_top, com.vanniktech.feature.R.anim.stay)
        return true
      }

      else -> return super.onOptionsItemSelected(item)
    }
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    // Applying an empty Configuration here forces the override path below, so the localized
    // configuration is in place before resources are first used.
    applyOverrideConfiguration(Configuration())
  }

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    super.applyOverrideConfiguration(overrideConfiguration.localized(this))
  }

  companion object {
    /**
     * Holds the key of the intent extra that onCreate reads to pick a shortcut action.
     */
    const val ARG_SHORTCUT = "arg-shortcut"
    private const val REQUEST_CODE_ADD_VIA_CAMERA = 2355
    private const val REQUEST_CODE_SHORTCUT_GALLERY = 23731
    private const val PREF_ADDED_DAILY_COUNT_COUNT = "pref-home-added-daily-count"
    /**
     * With a value of 2, interstitial and rating prompt alternate on every added picture for users
     * without a purchase.
     */
    private const val PREF_ADDED_DAILY_COUNT_MODULO = 2
  }
}
