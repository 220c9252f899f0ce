/*
 * Declares the reads and writes for picture records. Most reads come in two forms: one returns
 * DailyPicture or ByDateIn, and the other hands the columns positionally to a mapper that builds
 * any non-null T. Writes return nothing. Because it extends Transacter, callers can group several
 * writes in one transaction.
 */
package com.vanniktech.daily.data

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

public interface DailyPictureQueries : Transacter {
  /**
   * Returns a Query instead of rows, so the caller chooses how to execute it, for example one row
   * or a list.
   */
  public fun byId(id: String): Query<DailyPicture>

  /**
   * Mapper parameters follow the column order of DailyPicture, and T : Any forbids a null result
   * per row.
   */
  public fun <T : Any> byId(id: String, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T>

  public fun lastByDaily(daily: String): Query<DailyPicture>

  public fun <T : Any> lastByDaily(daily: String, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T>

  public fun byDateIn(dates: Collection<LocalDate>): Query<ByDateIn>

  /**
   * This mapper receives only five columns, with date first, unlike the full-record mappers.
   */
  public fun <T : Any> byDateIn(dates: Collection<LocalDate>, mapper: (
    date: LocalDate,
    id: String,
    imagePath: String,
    imageWidth: String,
    imageHeight: String
  ) -> T): Query<T>

  /**
   * Despite the singular name, daily takes a collection of daily ids, so pictures for many dailies
   * come back in one query.
   */
  public fun byDailyIds(daily: Collection<String>): Query<DailyPicture>

  public fun <T : Any> byDailyIds(daily: Collection<String>, mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T>

  public fun allDateNeedingMigration(): Query<DailyPicture>

  public fun <T : Any> allDateNeedingMigration(mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T>

  /**
   * Returns only a Long count, without a mapper overload, since there are no columns to map.
   */
  public fun countDateNeedingMigration(): Query<Long>

  public fun all(): Query<DailyPicture>

  public fun <T : Any> all(mapper: (
    id: String,
    created: Instant,
    date: LocalDate,
    updated: Instant,
    imagePath: String,
    imageWidth: Int,
    imageHeight: Int,
    daily: String
  ) -> T): Query<T>

  public fun count(): Query<Long>

  public fun upsert(dailyPicture: DailyPicture)

  public fun deleteById(id: String)

  public fun deleteAll()

  /**
   * Matches on the picture's daily field, not on the picture id, so it removes every picture of
   * that daily.
   */
  public fun deleteByDailyId(daily: String)
}
