/*
 * Runs the SQL for the daily table and turns its rows into values for callers. Each read method
 * builds a Query that maps cursor columns by position, decoding the two timestamp columns and the
 * picture date through the database adapters, and passes them to a caller's mapper; the
 * mapper-free overloads build Daily or LastDailyPictures. Each Query registers in one of three
 * listener lists. Every write runs through the driver and then calls notifyQueries with those
 * lists plus the picture byDateIn list, so registered queries re-run with fresh data.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyQueries
import com.vanniktech.daily.data.LastDailyPictures
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

internal class DailyQueriesImpl(
  internal val database: DailyDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), DailyQueries {
  /**
   * Built with copyOnWriteList, so listeners can be added or removed while a notification is
   * iterating the list.
   */
  internal val all: MutableList<Query<*>> = copyOnWriteList()

  internal val byId: MutableList<Query<*>> = copyOnWriteList()

  internal val lastDailyPictures: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indices follow the table's column order: 0 id, 1 created, 2 name, 3 updated, 4
   * dailyReminder, stored as an integer where only 1 reads as true. Names sort case-insensitively,
   * so "apple" comes before "Banana", and equal names fall back to id.
   */
  public override fun <T : Any> all(mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean,
  ) -> T): Query<T> = Query(-1_034_195_945, all, driver, "Daily.sq", "all", """
      |SELECT *
      |  FROM daily
      |  ORDER BY name COLLATE NOCASE ASC, id
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.dailyAdapter.createdAdapter.decode(cursor.getLong(1)!!),
      cursor.getString(2)!!,
      database.dailyAdapter.updatedAdapter.decode(cursor.getLong(3)!!),
      cursor.getLong(4)!! == 1L
    )
  }

  public override fun all(): Query<Daily> = all { id, created, name, updated, dailyReminder ->
    Daily(
      id,
      created,
      name,
      updated,
      dailyReminder
    )
  }

  public override fun <T : Any> byId(id: String, mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean,
  ) -> T): Query<T> = ByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.dailyAdapter.createdAdapter.decode(cursor.getLong(1)!!),
      cursor.getString(2)!!,
      database.dailyAdapter.updatedAdapter.decode(cursor.getLong(3)!!),
      cursor.getLong(4)!! == 1L
    )
  }

  public override fun byId(id: String): Query<Daily> = byId(id) { id_, created, name, updated,
      dailyReminder ->
    Daily(
      id_,
      created,
      name,
      updated,
      dailyReminder
    )
  }

  /**
   * The LEFT JOIN keeps dailies that have no pictures; for them MAX is NULL, so column 5 reads as
   * null and lastDailyDate is null instead of the row being dropped.
   */
  public override fun <T : Any> lastDailyPictures(mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean,
    lastDailyDate: LocalDate?,
  ) -> T): Query<T> = Query(-1_866_413_714, lastDailyPictures, driver, "Daily.sq",
      "lastDailyPictures",
      """
      |SELECT daily.*, MAX(dailyPicture.date) AS lastDailyDate
      |  FROM daily
      |  LEFT JOIN dailyPicture
      |    ON dailyPicture.daily = daily.id
      |  GROUP BY daily.id
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.dailyAdapter.createdAdapter.decode(cursor.getLong(1)!!),
      cursor.getString(2)!!,
      database.dailyAdapter.updatedAdapter.decode(cursor.getLong(3)!!),
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)?.let { database.dailyPictureAdapter.dateAdapter.decode(it) }
    )
  }

  public override fun lastDailyPictures(): Query<LastDailyPictures> =
      lastDailyPictures { id, created, name, updated, dailyReminder, lastDailyDate ->
    LastDailyPictures(
      id,
      created,
      name,
      updated,
      dailyReminder,
      lastDailyDate
    )
  }

  /**
   * INSERT OR REPLACE makes this an upsert: a row whose key conflicts is replaced. The five
   * positional values must match the table's column order, the same order the readers decode.
   */
  public override fun upsert(daily: Daily) {
    driver.execute(-1_354_396_935, """
        |INSERT OR REPLACE INTO daily
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
      bindString(1, daily.id)
      bindLong(2, database.dailyAdapter.createdAdapter.encode(daily.created))
      bindString(3, daily.name)
      bindLong(4, database.dailyAdapter.updatedAdapter.encode(daily.updated))
      bindLong(5, if (daily.dailyReminder) 1L else 0L)
    }
    notifyQueries(-1_354_396_935) { database.dailyQueries.byId + database.dailyQueries.lastDailyPictures + database.dailyQueries.all + database.dailyPictureQueries.byDateIn }
  }

  /**
   * createArguments builds one placeholder per id, so the SQL text changes with the count; that is
   * why the statement is passed a null identifier instead of a cached one. For 3 ids there are 4
   * parameters, and the ids bind at indices 2, 3 and 4.
   */
  public override fun updateDailyReminderByIds(dailyReminder: Boolean, ids: Collection<String>) {
    val idsIndexes = createArguments(count = ids.size)
    driver.execute(null, """
    |UPDATE daily
    |  SET dailyReminder = ?
    |  WHERE id IN $idsIndexes
    """.trimMargin(), 1 + ids.size) {
      bindLong(1, if (dailyReminder) 1L else 0L)
      // Parameter 1 is dailyReminder, so the ids start at index 2.
      ids.forEachIndexed { index, id ->
        bindString(index + 2, id)
      }
    }
    notifyQueries(-990_400_535) { database.dailyQueries.byId + database.dailyQueries.lastDailyPictures + database.dailyQueries.all + database.dailyPictureQueries.byDateIn }
  }

  public override fun deleteById(id: String) {
    driver.execute(-1_092_483_865, """
        |DELETE FROM daily
        |  WHERE id = ?
        """.trimMargin(), 1) {
      bindString(1, id)
    }
    notifyQueries(-1_092_483_865) { database.dailyQueries.byId + database.dailyQueries.lastDailyPictures + database.dailyQueries.all + database.dailyPictureQueries.byDateIn }
  }

  public override fun deleteAll() {
    // This statement takes no parameters, so no binder is passed.
    driver.execute(-866_526_740, """DELETE FROM daily""", 0)
    notifyQueries(-866_526_740) { database.dailyQueries.byId + database.dailyQueries.lastDailyPictures + database.dailyQueries.all + database.dailyPictureQueries.byDateIn }
  }

  /**
   * Keeps the id so that every execute, including re-runs after a notification, binds the same id.
   * It registers in the byId list through its superclass.
   */
  private inner class ByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(byId, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1_995_261_924, """
    |SELECT *
    |  FROM daily
    |  WHERE id = ?
    """.trimMargin(), 1) {
      bindString(1, id)
    }

    /**
     * Gives a readable label, file and query name, for this query.
     */
    public override fun toString(): String = "Daily.sq:byId"
  }
}
