/*
 * Checks the daily database end to end under Robolectric: the named queries over dailys and
 * pictures, the lists behind the missing-picture and years-ago notifications, the date migration,
 * export and import, and the upgrade of a version 1 file. Each test builds DailyDependencies over
 * a fresh driver, seeds rows through the query wrappers and reads them back. Rows are created at
 * one fixed instant, and the same instant drives the clock handed to the dependencies.
 */
package com.vanniktech.daily

import android.database.sqlite.SQLiteDatabase
import com.russhwolf.settings.SharedPreferencesSettings
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.AppConfiguration
import com.vanniktech.feature.daily.DailyDependencies
import com.vanniktech.feature.daily.importexport.DailyExport
import com.vanniktech.feature.daily.importexport.DailyExportImportDatabase
import com.vanniktech.logging.AndroidLogger
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataTest {
  private val context = RuntimeEnvironment.getApplication()
  private val now = Instant.parse("2024-06-15T12:00:00Z")
  private val fixedClock = object : Clock {
    override fun now() = this@DataTest.now
  }

  /**
   * The default driver has no file name, so each call opens a new in-memory database that starts
   * empty; tests that inspect raw SQL pass their own driver to keep a handle on it.
   */
  private fun dependencies(driver: SqlDriver = AndroidSqliteDriver(DailyDatabase.Schema, context, null)) = DailyDependencies(
    driver,
    SharedPreferencesSettings.Factory(context),
    AppConfiguration("com.vanniktech.daily", "1.5.10", false),
    "banner-home",
    "interstitial-home",
    "banner-daily",
    "interstitial-daily",
    "rewarded",
    AndroidLogger,
    fixedClock,
  )

  /**
   * Created and updated are both the fixed instant; the name defaults to the id and the reminder
   * is on.
   */
  private fun daily(id: String, name: String = id, reminder: Boolean = true) = Daily(id, now, name, now, reminder)

  /**
   * Every picture is 640 by 480 and stored under "<daily>/<id>.jpg"; updated can be moved to test
   * ordering.
   */
  private fun picture(id: String, daily: String, date: LocalDate, updated: Instant = now) =
    DailyPicture(id, now, date, updated, "$daily/$id.jpg", 640, 480, daily)

  /**
   * Dailys are written before pictures, so each picture's daily row exists when the picture
   * arrives.
   */
  private fun DailyDependencies.store(dailys: List<Daily>, pictures: List<DailyPicture>) {
    dailys.forEach { queryWrapper.dailyQueries.upsert(it) }
    pictures.forEach { queryWrapper.dailyPictureQueries.upsert(it) }
  }

  @Test fun rowsAndNamedQueries() {
    val dependencies = dependencies()
    val queries = dependencies.queryWrapper.dailyPictureQueries
    val day = LocalDate(2024, 6, 15)
    val a = picture("a1", "a", day.minus(1, DateTimeUnit.DAY))
    val a2 = picture("a2", "a", day)
    // Same date as a2 but updated one second later, which puts a3 first in every date-ordered list
    // below.
    val a3 = picture("a3", "a", day, updated = now + 1.seconds)
    val b = picture("b1", "b", day.minus(1, DateTimeUnit.YEAR))
    dependencies.store(listOf(daily("b", "Beta"), daily("a", "alpha"), daily("c", "Gamma")), listOf(a, a2, a3, b))

    // Names sort case-insensitively; every column comes back as stored.
    assertEquals(listOf("a", "b", "c"), dependencies.queryWrapper.dailyQueries.all().executeAsList().map { it.id })
    assertEquals(daily("b", "Beta"), dependencies.queryWrapper.dailyQueries.byId("b").executeAsOne())
    assertEquals(a, queries.byId("a1").executeAsOne())
    assertEquals(4L, queries.count().executeAsOne())
    // Newest date first, then the latest update.
    assertEquals(listOf(a3, a2, a, b), queries.all().executeAsList())
    assertEquals(listOf(a3, a2, a), queries.byDailyIds(listOf("a")).executeAsList())
    assertEquals(a3, queries.lastByDaily("a").executeAsOne())
    assertEquals(null, queries.lastByDaily("c").executeAsOneOrNull())

    // Asks for the two dates a year back and a day back; each hit comes joined with its daily's
    // name and picture path.
    val byDateIn = queries.byDateIn(listOf(day.minus(1, DateTimeUnit.YEAR), day.minus(1, DateTimeUnit.DAY))).executeAsList()
    assertEquals(listOf("a1" to "alpha", "b1" to "Beta"), byDateIn.map { it.dailyPictureId to it.dailyName })
    assertEquals("b/b1.jpg", byDateIn[1].dailyPicturePath)

    // Each daily with its latest picture date; the daily without pictures has none.
    val last = dependencies.queryWrapper.dailyQueries.lastDailyPictures().executeAsList()
    // c has no picture, so its latest date is null rather than missing from the list.
    assertEquals(mapOf("a" to day, "b" to day.minus(1, DateTimeUnit.YEAR), "c" to null), last.associate { it.id to it.lastDailyDate })

    dependencies.queryWrapper.dailyQueries.updateDailyReminderByIds(false, listOf("a", "c"))
    // Read in name order a, b, c: only b keeps its reminder.
    assertEquals(listOf(false, true, false), dependencies.queryWrapper.dailyQueries.all().executeAsList().map { it.dailyReminder })

    // Pictures go before their daily.
    queries.deleteByDailyId("a")
    dependencies.queryWrapper.dailyQueries.deleteById("a")
    assertEquals(listOf(b), queries.all().executeAsList())
    assertEquals(listOf("b", "c"), dependencies.queryWrapper.dailyQueries.all().executeAsList().map { it.id })
  }

  @Test fun missingDailysAreThoseWithReminderAndNoPictureToday() {
    val dependencies = dependencies()
    // Picture dates here follow the system clock's today, not the fixed instant.
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    dependencies.store(
      listOf(daily("done"), daily("missing"), daily("off", reminder = false)),
      listOf(
        picture("p1", "done", today.minus(1, DateTimeUnit.DAY)),
        picture("p2", "done", today),
        picture("p3", "missing", today.minus(1, DateTimeUnit.DAY)),
        picture("p4", "off", today.minus(2, DateTimeUnit.DAY)),
      ),
    )

    // done has a picture today, off has its reminder switched off and missing has only yesterday's
    // picture, so only missing is returned.
    assertEquals(listOf(daily("missing")), dependencies.dailyNotifications.missingDailys())
  }

  @Test fun yearsAgoPicturesOfTodayOneToFiveYearsBack() {
    val dependencies = dependencies()
    // Here today comes from the fixed instant in the system zone.
    val today = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
    dependencies.store(
      listOf(daily("a", "Alpha"), daily("b", "Beta"), daily("c", "Gamma")),
      listOf(
        picture("a1", "a", today.minus(1, DateTimeUnit.YEAR)),
        picture("a3", "a", today.minus(3, DateTimeUnit.YEAR)),
        picture("b2", "b", today.minus(2, DateTimeUnit.YEAR)),
        picture("b6", "b", today.minus(6, DateTimeUnit.YEAR)),
        picture("c0", "c", today),
        picture("c1", "c", today.minus(1, DateTimeUnit.YEAR).minus(1, DateTimeUnit.DAY)),
      ),
    )

    // One per daily (its most recent year), ordered by name descending.
    val pictures = dependencies.yearsAgoNotifications.yearsAgoPictures()
    // c0 is from today and c1 a year and a day back, so c has no match. b6 is six years back,
    // outside one to five, leaving b2 for b, and a keeps its nearer a1 over a3.
    assertEquals(listOf(Triple("b", "b2", 2), Triple("a", "a1", 1)), pictures.map { Triple(it.daily, it.dailyPictureId, it.yearsAgo) })
    assertEquals(today.minus(2, DateTimeUnit.YEAR), pictures[0].dailyPictureDate)
    assertEquals("b/b2.jpg", pictures[0].dailyPicturePath)
  }

  @Test fun dateMigrationRewritesOldFormRows() {
    val driver = AndroidSqliteDriver(DailyDatabase.Schema, context, null)
    val dependencies = dependencies(driver)
    val date = LocalDate(2019, 3, 7)
    // Both rows start in the current form; only old is rewritten below.
    dependencies.store(listOf(daily("a")), listOf(picture("old", "a", date), picture("new", "a", date)))
    // The old form held the date as epoch milliseconds.
    driver.execute(null, "UPDATE dailyPicture SET date = ? WHERE id = ?", 2) {
      // Epoch milliseconds of the date's start of day in the system zone.
      bindLong(1, date.atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds())
      bindString(2, "old")
    }
    assertTrue(dependencies.migrater.needsMigration())
    // Before migrating, reads already turn the old value back into the same date.
    assertEquals(date, dependencies.queryWrapper.dailyPictureQueries.byId("old").executeAsOne().date)

    dependencies.migrater.migrateDate()

    assertFalse(dependencies.migrater.needsMigration())
    // Reads every distinct stored date; generateSequence stops at the first null, which comes when
    // the cursor has no next row.
    val stored = driver.executeQuery(null, "SELECT DISTINCT date FROM dailyPicture", 0).use { cursor ->
      generateSequence { if (cursor.next()) cursor.getLong(0) else null }.toList()
    }
    // After migrating, both rows hold one value, the date's epoch day count.
    assertEquals(listOf(date.toEpochDays().toLong()), stored)
    assertEquals(date, dependencies.queryWrapper.dailyPictureQueries.byId("old").executeAsOne().date)
  }

  /**
   * One picture falls on a leap day. Export lists pictures newest date first, and the round trip
   * through JSON restores equal rows after deleteAll leaves no pictures.
   */
  @Test fun exportThenImportGivesTheSameRows() {
    val dependencies = dependencies()
    val dailys = listOf(daily("a", "Alpha"), daily("b", "Beta", reminder = false))
    val pictures = listOf(picture("a1", "a", LocalDate(2023, 1, 2)), picture("b1", "b", LocalDate(2020, 2, 29)))
    dependencies.store(dailys, pictures)
    val database = DailyExportImportDatabase(dependencies.queryWrapper)

    val export = database.export()
    assertEquals(pictures.sortedByDescending { it.date }, export.dailyPictures)
    database.deleteAll()
    assertEquals(0L, dependencies.queryWrapper.dailyPictureQueries.count().executeAsOne())
    // Only the two JSON strings of the export are fed back in.
    database.import(DailyExport(export.dailysJson, export.dailyPicturesJson))

    assertEquals(dailys, dependencies.queryWrapper.dailyQueries.all().executeAsList())
    assertEquals(pictures.sortedByDescending { it.date }, dependencies.queryWrapper.dailyPictureQueries.all().executeAsList())
  }

  @Test fun malformedImportThrowsBeforeAnyRowIsWritten() {
    val dependencies = dependencies()
    val database = DailyExportImportDatabase(dependencies.queryWrapper)
    val dailysJson = """[{"id":"a","name":"Alpha","created":1,"updated":2}]"""

    try {
      // The pictures JSON breaks off mid-object while the dailys JSON is valid.
      database.import(DailyExport(dailysJson, """[{"id":"p","date":"""))
      fail("import of malformed JSON returned")
    } catch (expected: IllegalArgumentException) {
      // kotlinx.serialization's SerializationException is an IllegalArgumentException.
    }
    // The valid daily was not stored either, so the import wrote nothing before failing.
    assertEquals(emptyList<Daily>(), dependencies.queryWrapper.dailyQueries.all().executeAsList())

    // The same daily without the malformed pictures is stored, its reminder on by default.
    database.import(DailyExport(dailysJson, "[]"))
    // created 1 and updated 2 are epoch milliseconds; the JSON has no reminder field, so it comes
    // out true.
    assertEquals(listOf(Daily("a", Instant.fromEpochMilliseconds(1), "Alpha", Instant.fromEpochMilliseconds(2), true)), dependencies.queryWrapper.dailyQueries.all().executeAsList())
  }

  @Test fun version1DatabaseMigratesToVersion2() {
    val name = "daily-v1.db"
    // Writes a version 1 file by hand, in which daily has no reminder column yet; mkdirs creates
    // the databases folder that openOrCreateDatabase needs.
    SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use { db ->
      db.execSQL("CREATE TABLE daily (id TEXT NOT NULL PRIMARY KEY, created INTEGER NOT NULL, name TEXT NOT NULL, updated INTEGER NOT NULL)")
      db.execSQL("CREATE TABLE dailyPicture (id TEXT NOT NULL PRIMARY KEY, created INTEGER NOT NULL, date INTEGER NOT NULL, updated INTEGER NOT NULL, imagePath TEXT NOT NULL, imageWidth INTEGER NOT NULL, imageHeight INTEGER NOT NULL, daily TEXT NOT NULL, FOREIGN KEY (daily) REFERENCES daily(id))")
      db.execSQL("INSERT INTO daily VALUES (?, ?, ?, ?)", arrayOf<Any>("a", 1L, "Alpha", 2L))
      // Sets the user_version that the driver compares with the schema version to decide on an
      // upgrade.
      db.version = 1
    }

    // Opening the file through the schema's driver upgrades it from version 1.
    val dependencies = dependencies(AndroidSqliteDriver(DailyDatabase.Schema, context, name))

    // Rows from version 1 get the reminder, and the new column is written like any other.
    assertEquals(listOf(true), dependencies.queryWrapper.dailyQueries.all().executeAsList().map { it.dailyReminder })
    dependencies.queryWrapper.dailyQueries.updateDailyReminderByIds(false, listOf("a"))
    assertEquals(false, dependencies.queryWrapper.dailyQueries.byId("a").executeAsOne().dailyReminder)
  }
}
