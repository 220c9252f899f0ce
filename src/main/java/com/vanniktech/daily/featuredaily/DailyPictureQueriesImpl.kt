/*
 * Reads and writes rows of the dailyPicture table through a SqlDriver, returning SQLDelight Query
 * objects for reads and running statements directly for writes. Each read builds a Query tied to
 * one of the listener lists below, so observers of that read re-run when a write notifies its
 * list. Reads with fixed SQL use the generic Query with a statement identifier. Reads taking a
 * collection or a single value use inner Query subclasses that build and bind their SQL on each
 * execute. Every write runs its statement and then calls notifyQueries over the same nine lists,
 * one of which belongs to dailyQueries.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.vanniktech.daily.data.ByDateIn
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.daily.data.DailyPictureQueries
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

internal class DailyPictureQueriesImpl(
  internal val database: DailyDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), DailyPictureQueries {
  /**
   * Each list holds the live Query objects of one read. A Query created with a list registers
   * itself there, and the write methods pass these lists to notifyQueries so those queries report
   * changed data. The lists are copy-on-write, so notification can iterate while listeners are
   * added or removed.
   */
  internal val byDateIn: MutableList<Query<*>> = copyOnWriteList()

  internal val all: MutableList<Query<*>> = copyOnWriteList()

  internal val byDailyIds: MutableList<Query<*>> = copyOnWriteList()

  internal val lastByDaily: MutableList<Query<*>> = copyOnWriteList()

  internal val byId: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Both migration reads select rows whose stored date value is at or above 100000000. The
   * comparison runs on the encoded long, not on a LocalDate.
   */
  internal val countDateNeedingMigration: MutableList<Query<*>> = copyOnWriteList()

  internal val allDateNeedingMigration: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Delegates to ByDateInQuery, whose SQL is rebuilt on each execution because the number of
   * placeholders follows dates.size. The mapper gets only the five joined columns, not a full
   * DailyPicture.
   */
  override fun <T : Any> byDateIn(dates: Collection<LocalDate>, mapper: (
    date: LocalDate,
    daily: String,
    dailyPicturePath: String,
    dailyPictureId: String,
    dailyName: String
  ) -> T): Query<T> = ByDateInQuery(dates, ByDateInCursorMapper(mapper, this))

  override fun byDateIn(dates: Collection<LocalDate>): Query<ByDateIn> = byDateIn(dates, ByDateInRowFactory)

  /**
   * Rows come with the newest date first, and rows that share a date are ordered by the most
   * recent updated value.
   */
  override fun <T : Any> all(mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T> = Query(1207793969, all, driver, "DailyPicture.sq", "all", """
  |SELECT *
  |  FROM dailyPicture
  |  ORDER BY date DESC, updated DESC
  """.trimMargin(), AllCursorMapper(mapper, this))

  override fun all(): Query<DailyPicture> = all(AllDailyPictureFactory)

  override fun <T : Any> byDailyIds(daily: Collection<String>, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T> = ByDailyIdsQuery(daily, ByDailyIdsCursorMapper(mapper, this))

  override fun byDailyIds(daily: Collection<String>): Query<DailyPicture> = byDailyIds(daily, ByDailyIdsDailyPictureFactory)

  /**
   * Builds the row inline by reading columns by position 0 to 7. This mapping and the positional
   * VALUES in upsert both depend on the table's column order. The three time columns are stored as
   * longs and decoded through the database's adapters. Width and height are stored as longs and
   * narrowed with toInt, which wraps values outside the Int range. Any NULL column makes the
   * matching !! throw.
   */
  override fun <T : Any> lastByDaily(daily: String, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T> = LastByDailyQuery(daily) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.dailyPictureAdapter.createdAdapter.decode(cursor.getLong(1)!!),
      database.dailyPictureAdapter.dateAdapter.decode(cursor.getLong(2)!!),
      database.dailyPictureAdapter.updatedAdapter.decode(cursor.getLong(3)!!),
      cursor.getString(4)!!,
      cursor.getLong(5)!!.toInt(),
      cursor.getLong(6)!!.toInt(),
      cursor.getString(7)!!
    )
  }

  /**
   * The last lambda parameter is named daily_ so it does not shadow the daily argument. The result
   * holds at most one picture because the query ends in LIMIT 1.
   */
  override fun lastByDaily(daily: String): Query<DailyPicture> = lastByDaily(daily) { id, created, date, updated, imagePath, imageWidth, imageHeight, daily_ ->
    DailyPicture(
      id = id,
      created = created,
      date = date,
      updated = updated,
      imagePath = imagePath,
      imageWidth = imageWidth,
      imageHeight = imageHeight,
      daily = daily_
    )
  }

  override fun <T : Any> byId(id: String, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T> = ByIdQuery(id, ByIdCursorMapper(mapper, this))

  /**
   * The name id_ avoids shadowing the id argument. The resulting Query yields no row when no
   * picture has that id.
   */
  override fun byId(id: String): Query<DailyPicture> = byId(id) { id_, created, date, updated, imagePath, imageWidth, imageHeight, daily ->
    DailyPicture(
      id = id_,
      created = created,
      date = date,
      updated = updated,
      imagePath = imagePath,
      imageWidth = imageWidth,
      imageHeight = imageHeight,
      daily = daily
    )
  }

  /**
   * COUNT(*) always returns exactly one non-null row, so the !! on column 0 cannot fail. An empty
   * table yields 0.
   */
  override fun count(): Query<Long> = Query(1050782879, count, driver, "DailyPicture.sq", "count", """
  |SELECT COUNT(*)
  |  FROM dailyPicture
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * COUNT(id) counts only rows whose id is non-null and that meet the date threshold.
   */
  override fun countDateNeedingMigration(): Query<Long> = Query(-1144568657, countDateNeedingMigration, driver, "DailyPicture.sq", "countDateNeedingMigration", """
  |SELECT COUNT(id)
  |  FROM dailyPicture
  |  WHERE date >= 100000000
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  override fun <T : Any> allDateNeedingMigration(mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T> = Query(-1669262271, allDateNeedingMigration, driver, "DailyPicture.sq", "allDateNeedingMigration", """
  |SELECT *
  |  FROM dailyPicture
  |  WHERE date >= 100000000
  """.trimMargin(), AllDateNeedingMigrationCursorMapper(mapper, this))

  override fun allDateNeedingMigration(): Query<DailyPicture> = allDateNeedingMigration(AllDateNeedingMigrationDailyPictureFactory)

  /**
   * INSERT OR REPLACE removes any existing row that conflicts on a unique constraint and then
   * inserts the new one, so two calls with the same key leave a single row. The eight placeholders
   * are filled by position, in the table's column order.
   */
  override fun upsert(dailyPicture: DailyPicture) {
    driver.execute(-1269289057, """
    |INSERT OR REPLACE INTO dailyPicture
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
      bindString(1, dailyPicture.id)
      // Values pass through the same adapters the read mappers use to decode them. Encode and
      // decode must stay inverse, or a round trip will not return equal values.
      bindLong(2, database.dailyPictureAdapter.createdAdapter.encode(dailyPicture.created))
      bindLong(3, database.dailyPictureAdapter.dateAdapter.encode(dailyPicture.date))
      bindLong(4, database.dailyPictureAdapter.updatedAdapter.encode(dailyPicture.updated))
      bindString(5, dailyPicture.imagePath)
      bindLong(6, dailyPicture.imageWidth.toLong())
      bindLong(7, dailyPicture.imageHeight.toLong())
      bindString(8, dailyPicture.daily)
    }
    // The identifier matches the execute call above. Every list is notified whether or not a row
    // changed, including dailyQueries.lastDailyPictures, so that query also re-runs after picture
    // writes.
    notifyQueries(-1269289057) {
      database.dailyPictureQueries.byDailyIds + database.dailyQueries.lastDailyPictures +
          database.dailyPictureQueries.allDateNeedingMigration + database.dailyPictureQueries.byId +
          database.dailyPictureQueries.countDateNeedingMigration + database.dailyPictureQueries.byDateIn +
          database.dailyPictureQueries.lastByDaily + database.dailyPictureQueries.count +
          database.dailyPictureQueries.all
    }
  }

  /**
   * Deleting an id that does not exist changes no rows but still notifies every list below.
   */
  override fun deleteById(id: String) {
    driver.execute(-81402227, """
    |DELETE FROM dailyPicture
    |  WHERE id = ?
    """.trimMargin(), 1) {
      bindString(1, id)
    }
    notifyQueries(-81402227) {
      database.dailyPictureQueries.byDailyIds + database.dailyQueries.lastDailyPictures +
          database.dailyPictureQueries.allDateNeedingMigration + database.dailyPictureQueries.byId +
          database.dailyPictureQueries.countDateNeedingMigration + database.dailyPictureQueries.byDateIn +
          database.dailyPictureQueries.lastByDaily + database.dailyPictureQueries.count +
          database.dailyPictureQueries.all
    }
  }

  /**
   * Removes every picture of one daily in a single statement. For a daily with no pictures, only
   * the notification has an effect.
   */
  override fun deleteByDailyId(daily: String) {
    driver.execute(-1752038686, """
    |DELETE FROM dailyPicture
    |  WHERE daily = ?
    """.trimMargin(), 1) {
      bindString(1, daily)
    }
    notifyQueries(-1752038686) {
      database.dailyPictureQueries.byDailyIds + database.dailyQueries.lastDailyPictures +
          database.dailyPictureQueries.allDateNeedingMigration + database.dailyPictureQueries.byId +
          database.dailyPictureQueries.countDateNeedingMigration + database.dailyPictureQueries.byDateIn +
          database.dailyPictureQueries.lastByDaily + database.dailyPictureQueries.count +
          database.dailyPictureQueries.all
    }
  }

  override fun deleteAll() {
    // The statement has no parameters, so it needs no binder and passes a count of 0.
    driver.execute(551562118, """DELETE FROM dailyPicture""", 0)
    notifyQueries(551562118) {
      database.dailyPictureQueries.byDailyIds + database.dailyQueries.lastDailyPictures +
          database.dailyPictureQueries.allDateNeedingMigration + database.dailyPictureQueries.byId +
          database.dailyPictureQueries.countDateNeedingMigration + database.dailyPictureQueries.byDateIn +
          database.dailyPictureQueries.lastByDaily + database.dailyPictureQueries.count +
          database.dailyPictureQueries.all
    }
  }

  /**
   * The inner JOIN leaves out any picture whose daily id has no matching row in daily.
   */
  inner class ByDateInQuery<out T : Any>(
    val dates: Collection<LocalDate>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(byDateIn, mapper) {
    override fun execute(): SqlCursor {
      // createArguments turns the count into a placeholder group. For example, three dates give
      // (?, ?, ?), which the binder then fills in order.
      val searchArgs = createArguments(count = dates.size)
      // No statement identifier is passed, because the SQL text changes with the number of dates.
      return driver.executeQuery(null, """
      |SELECT
      |    dailyPicture.date AS dailyPictureDate,
      |    dailyPicture.daily,
      |    dailyPicture.imagePath AS dailyPicturePath,
      |    dailyPicture.id AS dailyPictureId,
      |    daily.name AS dailyName
      |  FROM dailyPicture
      |  JOIN daily
      |    ON dailyPicture.daily = daily.id
      |  WHERE dailyPicture.date IN $searchArgs
      |  ORDER BY dailyPicture.date DESC, dailyPicture.updated DESC
      """.trimMargin(), dates.size, ByDateInQueryExecuteBinder(this, this@DailyPictureQueriesImpl))
    }

    /**
     * The text names the source file and the query, and it is what appears when the query is
     * printed.
     */
    override fun toString(): String = "DailyPicture.sq:byDateIn"
  }

  inner class ByDailyIdsQuery<out T : Any>(
    val daily: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(byDailyIds, mapper) {
    override fun execute(): SqlCursor {
      val searchArgs = createArguments(count = daily.size)
      return driver.executeQuery(null, """
      |SELECT *
      |  FROM dailyPicture
      |  WHERE daily IN $searchArgs
      |  ORDER BY date DESC, updated DESC
      """.trimMargin(), daily.size) {
        // Placeholders are 1-based, so the element at index 0 binds to position 1. With two ids,
        // the SQL reads IN (?, ?), and the first id binds to 1 and the second to 2.
        daily.forEachIndexed { index, daily_ ->
          bindString(index + 1, daily_)
        }
      }
    }

    override fun toString(): String = "DailyPicture.sq:byDailyIds"
  }

  inner class LastByDailyQuery<out T : Any>(
    val daily: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(lastByDaily, mapper) {
    /**
     * The SQL is fixed with one placeholder, so it can use a statement identifier. LIMIT 1 after
     * the ordering picks the latest date and breaks ties by the latest updated value.
     */
    override fun execute(): SqlCursor = driver.executeQuery(820150300, """
    |SELECT *
    |  FROM dailyPicture
    |  WHERE daily = ?
    |  ORDER BY date DESC, updated DESC
    |  LIMIT 1
    """.trimMargin(), 1, LastByDailyQueryExecuteBinder(this))

    override fun toString(): String = "DailyPicture.sq:lastByDaily"
  }

  inner class ByIdQuery<out T : Any>(
    val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(byId, mapper) {
    /**
     * Reuses a statement identifier because the text never changes, and binds only the id through
     * ByIdQueryExecuteBinder.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1213051326, """
    |SELECT *
    |  FROM dailyPicture
    |  WHERE id = ?
    """.trimMargin(), 1, ByIdQueryExecuteBinder(this))

    override fun toString(): String = "DailyPicture.sq:byId"
  }
}
