/*
 * Hosts the preferences screen: it sets up the toolbar with a close icon, adds the settings
 * fragment to the frame layout, and localizes its configuration the same way as the other
 * activities. Results from activities started for the import preference come back in
 * onActivityResult and go to DailyImportPreference. The disposable it returns is collected so
 * onDestroy can clear it.
 */
package com.vanniktech.daily

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.vanniktech.feature.daily.preferences.DailyImportPreference
import com.vanniktech.feature.languages.LanguagesPreference
import com.vanniktech.feature.languages.localized
import com.vanniktech.feature.preferences.addSettingsFragmentLazily
import com.vanniktech.rx.plusAssign
import com.vanniktech.ui.finishTransition
import com.vanniktech.ui.setText
import com.vanniktech.ui.supportActionBarIcClose
import io.reactivex.disposables.CompositeDisposable

class DailySettingsActivity : AppCompatActivity() {
  private val compositeDisposable = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_preferences)

    setSupportActionBar(findViewById<Toolbar>(R.id.preferencesActivityToolbar))
    supportActionBar?.setText(R.string.preferences_title)
    supportActionBar?.setHomeAsUpIndicator(supportActionBarIcClose())
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    addSettingsFragmentLazily(SettingsFragment(), R.id.preferencesActivityFrameLayout)
  }

  /**
   * The home button carries the close icon set in onCreate and simply finishes the activity; other
   * items get the default handling.
   */
  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
    android.R.id.home -> {
      finish()
      true
    }

    else -> super.onOptionsItemSelected(item)
  }

  override fun finish() {
    super.finish()
    finishTransition()
  }

  override fun onDestroy() {
    super.onDestroy()
    // clear disposes any import work still running when the screen goes away, and the container
    // stays reusable.
    compositeDisposable.clear()
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    applyOverrideConfiguration(Configuration())
  }

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    super.applyOverrideConfiguration(overrideConfiguration.localized(this))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Every result is forwarded with its request and result codes, and the returned disposable is
    // tracked until onDestroy.
    compositeDisposable += DailyImportPreference.onActivityResult(this, requestCode, resultCode, data)
  }

  class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      addPreferencesFromResource(R.xml.preferences)

      val languagesPreference = findPreference<LanguagesPreference>(LanguagesPreference.KEY)
      // The non-null assertion relies on R.xml.preferences declaring a LanguagesPreference under
      // this KEY; without it, this line throws.
      languagesPreference!!.setLanguages(BuildConfig.LANGUAGES)
    }
  }
}
