/*
 * Tests the main album list, the album screen, the picture screen, deep links, shortcuts and the
 * start-time date migration, reading DailyDependencies through a named system service. album
 * writes rows through the query wrapper and one-byte image files under filesDir, so delete tests
 * can check that rows and files both go. Lists are read either as text via texts or as adapter
 * entries. waitUntil keeps idling the main looper until a check holds, and it is used wherever a
 * screen updates later than the action that caused it. The top-level helpers are internal and so
 * are visible to other tests in the module.
 */
package com.vanniktech.daily

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.vanniktech.feature.daily.DailyDependencies
import com.vanniktech.feature.daily.DailyView
import com.vanniktech.feature.daily.DailyViewDisplay
import com.vanniktech.feature.daily.dateString
import java.io.File
import java.time.Duration
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The toolbar's up or close button, null when it shows none. */
internal fun Activity.upButton(toolbar: Int = R.id.toolbar) = findViewById<Toolbar>(toolbar).let { bar ->
  (0 until bar.childCount).map(bar::getChildAt).filterIsInstance<ImageButton>().singleOrNull()
}

/**
 * Up to 300 rounds: each advances the main looper by 20 ms, checks, then sleeps 5 ms of real time
 * so work on other threads can progress. If the check never holds, the test fails with "condition
 * not met".
 */
internal fun waitUntil(check: () -> Boolean) {
  repeat(300) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    if (check()) return
    Thread.sleep(5)
  }
  fail("condition not met")
}

/**
 * Depth-first over the view tree in child order. EditText and Button are TextViews too, so their
 * text is included, while other leaf views add nothing.
 */
internal fun texts(view: View): List<String> = when (view) {
  is TextView -> listOf(view.text.toString())
  is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
  else -> emptyList()
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Held once per test instance, unlike NotificationsTest, which reads its dependencies again on
   * every access.
   */
  private val dependencies = app.getSystemService("system-service-daily-dependencies") as DailyDependencies
  private val db = dependencies.queryWrapper
  private val now = Clock.System.now()

  private fun album(id: String, name: String = id, pictures: Int = 0) {
    db.dailyQueries.upsert(Daily(id, now, name, now, true))
    // Picture i is dated January i + 1, stored in the order 0, 1, 2, ...
    repeat(pictures) { i ->
      val path = "daily/$id/$i.jpg"
      // One byte is enough, since tests only check whether the file exists.
      File(app.filesDir, path).apply { parentFile?.mkdirs() }.writeBytes(byteArrayOf(1))
      // Ids join album id and index, for example "a0", "a1".
      db.dailyPictureQueries.upsert(DailyPicture("$id$i", now, LocalDate(2024, 1, i + 1), now, path, 40, 30, id))
    }
  }

  private fun Activity.recycler() = findViewById<RecyclerView>(R.id.recyclerView)

  private fun Activity.shown(): List<String> = texts(recycler())

  @Suppress("UNCHECKED_CAST")
  private fun Activity.entries() = (recycler().adapter as AsyncListDifferDelegationAdapter<DailyView.Entry>).items.orEmpty()
    .filterIsInstance<DailyView.Entry.EntryDailyPicture>().map { it.id to it.number }

  /**
   * The first row's orientation tells the two displays apart: vertical at first, horizontal once
   * the list display is chosen.
   */
  private fun Activity.firstRow() = recycler().getChildAt(0) as LinearLayout

  private fun main(intent: Intent = Intent(app, DailyMainActivity::class.java)) =
    Robolectric.buildActivity(DailyMainActivity::class.java, intent).setup().get()

  private fun albumScreen(id: String) =
    Robolectric.buildActivity(DailyActivity::class.java, Intent(app, DailyActivity::class.java).putExtra(DailyActivity.ARG_DAILY_ID, id)).setup()

  private fun nameDialog() = ShadowDialog.getLatestDialog() as AlertDialog

  /** Types [name] into the showing name dialog and confirms it. */
  private fun confirmName(name: String) {
    val dialog = nameDialog()
    dialog.findViewById<EditText>(android.R.id.edit)!!.setText(name)
    dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
    // Idling runs the work the click posted, so the database reflects the new name right after.
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun confirmYes() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * nextStartedActivity removes the intent it returns, so each call yields the next one started.
   */
  private fun Activity.nextStarted() = shadowOf(this).nextStartedActivity

  @Test fun startShowsEmptyStateThenTheAlbums() {
    val activity = main()
    waitUntil { activity.shown().isNotEmpty() }
    assertTrue(app.getString(R.string.daily_empty_state_title) in activity.shown())
    // While there are no albums, the add button is hidden, and the main screen shows no up button.
    assertEquals(View.GONE, activity.findViewById<View>(R.id.fab).visibility)
    assertNull(activity.upButton())

    album("b", "Beta", pictures = 1)
    // Both albums are added after the screen is already showing, so the list updates from the
    // database.
    album("a", "alpha")
    waitUntil { "Beta" in activity.shown() }
    val shown = activity.shown()
    // Lowercase "alpha" sorts before "Beta", although 'B' precedes 'a' in character order, so the
    // order ignores case.
    assertTrue(shown.indexOf("alpha") < shown.indexOf("Beta"))
    // The count text is singular for one picture and plural for zero.
    assertTrue("1 picture" in shown && "0 pictures" in shown)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
  }

  @Test fun createAlbumThroughTheNameDialog() {
    val activity = main()
    activity.findViewById<View>(R.id.fab).performClick()
    confirmName("Garden")

    val daily = db.dailyQueries.all().executeAsList().single()
    assertEquals("Garden", daily.name)
    // After creating an album, the main screen opens it.
    val started = activity.nextStarted()
    assertEquals(DailyActivity::class.java.name, started.component?.className)
    assertEquals(daily.id, started.getStringExtra(DailyActivity.ARG_DAILY_ID))
    waitUntil { "Garden" in activity.shown() }
  }

  @Test fun picturesNewestFirstInBothDisplaysAndTheToggleSurvivesARestart() {
    album("a", "Alpha", pictures = 3)
    val controller = albumScreen("a")
    val activity = controller.get()
    waitUntil { activity.entries().isNotEmpty() }
    // The newest picture (dated January 3) comes first and carries the highest number.
    assertEquals(listOf("a2" to 3, "a1" to 2, "a0" to 1), activity.entries())
    val newest = db.dailyPictureQueries.byId("a2").executeAsOne()
    // The first two texts on the album screen are the newest picture's number and its date.
    assertEquals(listOf("#3", newest.dateString()), activity.shown().take(2))
    assertEquals("Alpha", activity.supportActionBar?.title)
    assertEquals(LinearLayout.VERTICAL, activity.firstRow().orientation)

    shadowOf(activity).clickMenuItem(R.id.menuDailyActivityToggle)
    waitUntil { activity.firstRow().orientation == LinearLayout.HORIZONTAL }
    assertEquals(listOf("a2" to 3, "a1" to 2, "a0" to 1), activity.entries())
    assertEquals(listOf("#3", newest.dateString()), activity.shown().take(2))
    // Toggling stores the list display in preferences.
    assertEquals(DailyViewDisplay.LIST, dependencies.preferences.dailyViewDisplay)

    controller.pause().stop().destroy()
    // A new album screen reads the stored display, so the first row stays horizontal.
    val restarted = albumScreen("a").get()
    waitUntil { restarted.entries().isNotEmpty() }
    assertEquals(LinearLayout.HORIZONTAL, restarted.firstRow().orientation)
  }

  @Test fun renameAlbumThenCloseWithTheUpButton() {
    album("a", "Alpha")
    val activity = albumScreen("a").get()
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(activity).clickMenuItem(R.id.menuDailyActivityEdit)
    // The rename dialog opens prefilled with the current name.
    assertEquals("Alpha", nameDialog().findViewById<EditText>(android.R.id.edit)!!.text.toString())
    confirmName("Omega")

    assertEquals("Omega", db.dailyQueries.byId("a").executeAsOne().name)
    // The toolbar title follows the rename only later, hence the wait.
    waitUntil { activity.supportActionBar?.title == "Omega" }

    activity.upButton()!!.performClick()
    assertTrue(activity.isFinishing)
  }

  @Test fun deleteAlbumRemovesRowsAndFiles() {
    album("a", pictures = 2)
    album("b", pictures = 1)
    val activity = albumScreen("a").get()
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(activity).clickMenuItem(R.id.menuDailyActivityDelete)
    confirmYes()

    assertNull(db.dailyQueries.byId("a").executeAsOneOrNull())
    // Album b's rows and files are left untouched.
    assertEquals(listOf("b0"), db.dailyPictureQueries.all().executeAsList().map { it.id })
    // The album's whole image directory is removed, not just its files.
    assertFalse(File(app.filesDir, "daily/a").exists())
    assertTrue(File(app.filesDir, "daily/b/0.jpg").exists())
    assertTrue(activity.isFinishing)
  }

  @Test fun pictureScreenDeletesOnePictureAndCloses() {
    album("a", pictures = 2)
    val activity = Robolectric.buildActivity(
      DailyPictureActivity::class.java,
      Intent(app, DailyPictureActivity::class.java).putExtra(DailyPictureActivity.ARG_DAILY_PICTURE_ID, "a1"),
    ).setup().get()
    activity.findViewById<View>(R.id.delete).performClick()
    confirmYes()

    assertEquals(listOf("a0"), db.dailyPictureQueries.all().executeAsList().map { it.id })
    assertFalse(File(app.filesDir, "daily/a/1.jpg").exists())
    assertTrue(activity.isFinishing)

    // A picture that no longer exists closes the screen straight away.
    val missing = Robolectric.buildActivity(
      DailyPictureActivity::class.java,
      Intent(app, DailyPictureActivity::class.java).putExtra(DailyPictureActivity.ARG_DAILY_PICTURE_ID, "a1"),
    ).create().get()
    // Only create() runs here, so the screen finishes during creation once it finds no picture row
    // for the id.
    assertTrue(missing.isFinishing)
  }

  @Test fun deepLinkOpensTheAlbumAndThePicture() {
    album("a", pictures = 2)
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("daily://album?id=a&dailyPictureId=a0"))
    // The main screen forwards the link to the album screen, passing both ids.
    val started = main(link).nextStarted()
    assertEquals(DailyActivity::class.java.name, started.component?.className)
    assertEquals("a", started.getStringExtra(DailyActivity.ARG_DAILY_ID))
    assertEquals("a0", started.getStringExtra(DailyActivity.ARG_DAILY_PICTURE_ID))

    val album = Robolectric.buildActivity(DailyActivity::class.java, started).setup().get()
    // peek leaves the intent in place, so nextStarted below can still take it.
    waitUntil { shadowOf(album).peekNextStartedActivity() != null }
    val picture = album.nextStarted()
    assertEquals(DailyPictureActivity::class.java.name, picture.component?.className)
    assertEquals("a0", picture.getStringExtra(DailyPictureActivity.ARG_DAILY_PICTURE_ID))

    // Other links open nothing.
    assertNull(main(Intent(Intent.ACTION_VIEW, Uri.parse("daily://other?id=a"))).nextStarted())
  }

  @Test fun shortcutsLandWhereTheCodeSendsThem() {
    val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app).sortedBy { it.rank }
    // Shortcut ids match the enum names, in the same order as their rank.
    assertEquals(DailyShortCut.values().map { it.name }, shortcuts.map { it.id })
    // A copy each time, since the screen removes the extra from the intent it was started with.
    fun open(cut: DailyShortCut) = main(Intent(shortcuts.single { it.id == cut.name }.intent))

    open(DailyShortCut.CREATE_ALBUM)
    // The create-album shortcut opens the name dialog on the main screen.
    assertTrue(nameDialog().isShowing)

    // Without an album, taking a picture asks for one first.
    open(DailyShortCut.TAKE_PICTURE)
    // With no album yet, the take-picture shortcut also opens the name dialog.
    assertTrue(nameDialog().isShowing)

    album("a")
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val camera = open(DailyShortCut.TAKE_PICTURE)
    shadowOf(Looper.getMainLooper()).idle()
    val take = shadowOf(camera).nextStartedActivityForResult
    assertEquals(DailyTakePictureActivity::class.java.name, take.intent.component?.className)
    // Here the album id extra is read by its literal key.
    assertEquals("a", take.intent.getStringExtra("arg-daily-id"))

    val gallery = shadowOf(open(DailyShortCut.IMPORT_PICTURE)).nextStartedActivityForResult
    assertEquals(23731, gallery.requestCode)
  }

  @Test fun oldFormDatesAreMigratedAtStart() {
    album("a", pictures = 1)
    val date = LocalDate(2020, 5, 17)
    // Noon in the system zone keeps the instant well inside May 17, so turning it back into a
    // local date gives 2020-05-17.
    val millis = LocalDateTime(2020, 5, 17, 12, 0).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    // The date column is written directly with raw SQL, bypassing the generated queries, so the
    // row holds the old millisecond form that needsMigration detects.
    SQLiteDatabase.openDatabase(app.getDatabasePath("Daily.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
      it.execSQL("UPDATE dailyPicture SET date = ? WHERE id = ?", arrayOf<Any>(millis, "a0"))
    }
    assertTrue(dependencies.migrater.needsMigration())

    main()
    // The loading dialog is the only one shown, and it goes once the dates are rewritten.
    val loading = ShadowDialog.getShownDialogs().single()
    waitUntil { !loading.isShowing }
    assertFalse(dependencies.migrater.needsMigration())
    // After the migration the row reads back as the date it started from.
    assertEquals(date, db.dailyPictureQueries.byId("a0").executeAsOne().date)
  }
}
