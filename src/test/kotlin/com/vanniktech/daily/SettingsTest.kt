/*
 * Robolectric tests that drive DailySettingsActivity's preference screen and check its effects on
 * the database, the files under filesDir, AppCompat's night mode, WorkManager and the toasts
 * shown. Each test opens the screen through open(), which builds the activity and drains the main
 * looper. It then acts through click, choose or the export, deleteAll and import helpers, each of
 * which drains the looper again so posted results land before the asserts. Rows and pictures come
 * from insertAlbumWithPicture, which must run before open() so the screen's summaries see them.
 * tearDown resets the Rx io scheduler and the night mode, since both are static state.
 */
package com.vanniktech.daily

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.WorkManager
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.preferences.DailyReminderSelectionPreference
import com.vanniktech.feature.languages.LanguagesPreference
import com.vanniktech.feature.preferences.NightModePreference
import com.vanniktech.feature.preferences.ReminderTimePreference
import com.vanniktech.time.LocalTime
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * A getter, so each access reads app.database when the test runs.
   */
  private val database get() = app.database
  /**
   * The file insertAlbumWithPicture writes for its default id "a".
   */
  private val picture = File(app.filesDir, "daily/a/picture.jpg")

  @Before fun setUp() {
    // The import, export and delete work runs on the calling thread; its results still go through the main looper.
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    // FileProvider keeps its roots across tests, and each test has another data folder.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
  }

  /**
   * Night mode is a static default in AppCompatDelegate, so without this reset the night mode test
   * would leak into later tests.
   */
  @After fun tearDown() {
    RxJavaPlugins.setIoSchedulerHandler(null)
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
  }

  /**
   * setup() runs the activity through create, start and resume. idle() then runs work still queued
   * on the main looper. The cast fails if the frame holds no PreferenceFragmentCompat.
   */
  private fun open(): Pair<DailySettingsActivity, PreferenceFragmentCompat> {
    val activity = Robolectric.buildActivity(DailySettingsActivity::class.java).setup().get()
    idle()
    return activity to activity.supportFragmentManager.findFragmentById(R.id.preferencesActivityFrameLayout) as PreferenceFragmentCompat
  }

  /**
   * Runs every task queued on the main looper up to now.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * The !! throws if no preference has this key.
   */
  private fun PreferenceFragmentCompat.click(key: String) {
    findPreference<Preference>(key)!!.performClick()
    idle()
  }

  /** As the list dialog does when an entry is picked. */
  private fun ListPreference.choose(value: String) {
    // A listener that returns false rejects the value, and then it is not stored.
    if (callChangeListener(value)) this.value = value
    idle()
  }

  private fun insertAlbumWithPicture(id: String = "a", name: String = "A") {
    // A fixed instant, used for both timestamps of each row.
    val now = Instant.fromEpochMilliseconds(1_700_000_000_000)
    database.dailyQueries.upsert(Daily(id, now, name, now, dailyReminder = true))
    database.dailyPictureQueries.upsert(DailyPicture("p$id", now, LocalDate(2024, 1, 2), now, "daily/$id/picture.jpg", 3, 4, id))
    // Three known bytes, so later asserts can compare file contents exactly.
    File(app.filesDir, "daily/$id/picture.jpg").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
  }

  private fun export(fragment: PreferenceFragmentCompat): File {
    fragment.click("dailyExport")
    // single() throws unless the exports folder holds exactly one file, so each test can export
    // only once.
    return app.cacheDir.resolve("exports").listFiles()!!.single()
  }

  private fun deleteAll(fragment: PreferenceFragmentCompat, confirm: Boolean = true) {
    fragment.click("dailyDelete")
    // The negative button leaves all data; the positive one confirms the delete.
    dialogButton(if (confirm) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
    idle()
  }

  private fun dialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

  private fun import(activity: DailySettingsActivity, fragment: PreferenceFragmentCompat, file: File) {
    fragment.click("dailyImport")
    // The import preference starts a picker for a result. The started intent is taken back and
    // answered with RESULT_OK and a file Uri, as a picker would.
    val picker = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    idle()
  }

  private fun shownText() = ShadowToast.getTextOfLatestToast()

  @Test fun screenOpensWithEveryPreference() {
    val (activity, fragment) = open()

    assertEquals("Settings", activity.supportActionBar!!.title)
    listOf(
      LanguagesPreference.KEY, NightModePreference.KEY, ReminderTimePreference.KEY, DailyReminderSelectionPreference.KEY,
      "showPreviousPictureWhenTakingOne", "dailyImport", "dailyExport", "dailyDelete",
    ).forEach { assertNotNull(it, fragment.findPreference(it)) }

    // The checkbox and the camera screen's setting share one store.
    val checkBox = fragment.findPreference<CheckBoxPreference>("showPreviousPictureWhenTakingOne")!!
    // The setting starts out on, and one click turns it off in the shared store.
    assertTrue(checkBox.isChecked)
    checkBox.performClick()
    assertFalse(app.dailyDependencies.preferences.showPreviousPictureWhenTakingOne)

    // Pressing the toolbar's up button finishes the screen.
    activity.upButton(R.id.preferencesActivityToolbar)!!.performClick()
    assertTrue(activity.isFinishing)
  }

  @Test fun choosingGermanReachesTheScreenBehindTheNextScreensAndTheDates() {
    insertAlbumWithPicture()
    val main = Robolectric.buildActivity(DailyMainActivity::class.java).setup()
    // The menu click only records the started intent. The settings activity is then built from
    // that intent, while main is paused and stopped as if covered.
    shadowOf(main.get()).clickMenuItem(R.id.menuMainActivitySettings)
    val settings = Robolectric.buildActivity(DailySettingsActivity::class.java, shadowOf(main.get()).nextStartedActivity)
    main.pause().stop()
    val fragment = settings.setup().get().supportFragmentManager.findFragmentById(R.id.preferencesActivityFrameLayout) as PreferenceFragmentCompat
    val languages = fragment.findPreference<LanguagesPreference>(LanguagesPreference.KEY)!!
    // The entries come in this order: English, German, Spanish.
    assertEquals(listOf("English", "Deutsch", "Español"), languages.entries.map { it.toString() })

    languages.choose("de")
    settings.get().finish()
    // Main restarts after the language change, so its texts must now be German.
    main.restart().start().resume()
    idle()
    assertEquals("Album erstellen", main.get().findViewById<TextView>(R.id.fab).text.toString())
    waitUntil { "1 Bild" in texts(main.get().window.decorView) }

    val (next, nextFragment) = open()
    assertEquals("Einstellungen", next.supportActionBar!!.title)
    assertEquals("Exportieren", nextFragment.findPreference<Preference>("dailyExport")!!.title)

    val album = Robolectric.buildActivity(DailyActivity::class.java, Intent(app, DailyActivity::class.java).putExtra(DailyActivity.ARG_DAILY_ID, "a")).setup().get()
    // The picture's date, 2024-01-02, in German full-date form.
    waitUntil { "Dienstag, 2. Januar 2024" in texts(album.window.decorView) }
  }

  @Test fun nightModeIsAppliedAndRestoredAtStart() {
    val (_, fragment) = open()
    // A ListPreference stores strings, so the mode constant is passed as text.
    fragment.findPreference<NightModePreference>(NightModePreference.KEY)!!.choose(AppCompatDelegate.MODE_NIGHT_YES.toString())
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

    // The default is cleared first, so only the stored choice can bring back MODE_NIGHT_YES.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    NightModePreference.setUp(app)
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
  }

  @Test fun pickedReminderTimeIsStoredAndReschedulesTheReminder() {
    val (_, fragment) = open()
    fragment.click(ReminderTimePreference.KEY)
    // Two hours ahead. The picker keeps only hour and minute.
    val now = java.time.LocalTime.now().plusHours(2)
    (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
      updateTime(now.hour, now.minute)
      getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    idle()

    assertEquals(LocalTime(now.hour, now.minute), ReminderTimePreference.reminderTime(app))
    // The summary uses two digits each, e.g. 9:05 shows as "09:05".
    assertEquals("%02d:%02d".format(now.hour, now.minute), fragment.findPreference<Preference>(ReminderTimePreference.KEY)!!.summary)
    val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ReminderNotification").get().single()
    // The seconds are dropped, so the delay is up to a minute under 2 h (7,200,000 ms). The lower
    // bound of 7,080,000 ms (1 h 58 min) leaves one more minute for the time the test takes.
    assertTrue(work.initialDelayMillis in 7_080_000..7_200_000)
  }

  @Test fun reminderSelectionSwitchesAnAlbumsReminderOff() {
    insertAlbumWithPicture("a", "A")
    insertAlbumWithPicture("b", "B")
    val (_, fragment) = open()
    val selection = fragment.findPreference<DailyReminderSelectionPreference>(DailyReminderSelectionPreference.KEY)!!
    // The summary joins the names of albums whose reminder is on.
    assertEquals("A & B", selection.summary)

    // Keeping only "b" selected switches album "a"'s reminder off.
    assertTrue(selection.callChangeListener(setOf("b")))
    idle()

    assertFalse(database.dailyQueries.byId("a").executeAsOne().dailyReminder)
    assertTrue(database.dailyQueries.byId("b").executeAsOne().dailyReminder)
    assertEquals("B", selection.summary)
  }

  @Test fun exportWritesZipWithBothJsonFilesAndThePictures() {
    insertAlbumWithPicture()
    val (_, fragment) = open()

    val zip = export(fragment)

    // Handed to a share chooser as a content Uri of the file provider.
    val shared = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    // The export is shared as a file provider Uri under cache/exports, named like the zip.
    assertEquals("content://com.vanniktech.daily.fileprovider/cache/exports/${zip.name}", shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
    // Reads every entry into a map from entry name to its bytes.
    val entries = ZipFile(zip).use { file -> file.entries().toList().associate { it.name to file.getInputStream(it).readBytes() } }
    assertEquals(setOf("daily.json", "dailyPicture.json", "daily/a/picture.jpg"), entries.keys)
    // The album name appears quoted in the exported JSON.
    assertTrue(String(entries.getValue("daily.json")).contains("\"A\""))
    assertEquals(listOf<Byte>(1, 2, 3), entries.getValue("daily/a/picture.jpg").toList())
  }

  @Test fun deleteAllAfterConfirmingEmptiesBothTablesAndThePictures() {
    insertAlbumWithPicture()
    val (_, fragment) = open()

    deleteAll(fragment, confirm = false)
    // The cancelled delete left the picture row in place.
    assertEquals(1, database.dailyPictureQueries.all().executeAsList().size)

    deleteAll(fragment)
    assertTrue(database.dailyQueries.all().executeAsList().isEmpty())
    assertTrue(database.dailyPictureQueries.all().executeAsList().isEmpty())
    assertFalse(picture.exists())
  }

  @Test fun importingAnExportAfterDeleteAllRestoresRowsAndFiles() {
    insertAlbumWithPicture()
    val (activity, fragment) = open()
    // The copy under cacheDir is the file imported later.
    val zip = export(fragment).copyTo(File(app.cacheDir, "backup.zip"))
    // Both tables are captured, so the import can be checked row for row.
    val rows = database.dailyQueries.all().executeAsList() to database.dailyPictureQueries.all().executeAsList()
    deleteAll(fragment)

    import(activity, fragment, zip)

    assertEquals(rows, database.dailyQueries.all().executeAsList() to database.dailyPictureQueries.all().executeAsList())
    assertEquals(listOf<Byte>(1, 2, 3), picture.readBytes().toList())
    // A successful import shows the import_successful toast.
    assertEquals(app.getString(R.string.import_successful), shownText())
  }

  @Test fun archiveWithoutJsonFilesShows406() {
    val (activity, fragment) = open()
    val zip = File(app.cacheDir, "pictures.zip")
    // The archive holds only a picture, with neither JSON file.
    ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("daily/a/picture.jpg")); it.write(byteArrayOf(1)) }

    import(activity, fragment, zip)

    // The import reports the 406 status text and inserts no rows.
    assertEquals(app.getString(R.string.error_http_status_code_406), shownText())
    assertTrue(database.dailyQueries.all().executeAsList().isEmpty())
  }

  @Test fun damagedArchiveShowsTheZipError() {
    val (activity, fragment) = open()
    val zip = File(app.cacheDir, "damaged.zip")
    // 200 bytes of repeated text, stored deflated.
    ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("daily.json")); it.write("[]".repeat(100).toByteArray()) }
    // Breaks the deflated data of the first entry.
    zip.writeBytes(zip.readBytes().also { bytes -> for (i in 40 until 50) bytes[i] = 0x7f })

    import(activity, fragment, zip)

    // The archive's own error message, not one of the fixed ones.
    assertTrue(shownText().isNotBlank())
    // The message must differ from both fixed error strings, 406 and retry.
    assertFalse(shownText() in listOf(R.string.error_http_status_code_406, R.string.error_retry).map(app::getString))
  }
}
