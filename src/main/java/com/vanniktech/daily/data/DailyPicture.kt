/*
 * Holds one picture record linked to its daily through the daily string. The nested Adapter
 * bundles the converters that store the picture's timestamps and date as Long columns.
 */
package com.vanniktech.daily.data

import com.squareup.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

public data class DailyPicture(
  val id: String,
  val created: Instant,
  val date: LocalDate,
  val updated: Instant,
  val imagePath: String,
  val imageWidth: Int,
  val imageHeight: Int,
  val daily: String
) {
  /**
   * trimMargin strips each line up to its leading pipe, so every field prints on its own indented
   * line.
   */
  public override fun toString(): String = """
  |DailyPicture [
  |  id: $id
  |  created: $created
  |  date: $date
  |  updated: $updated
  |  imagePath: $imagePath
  |  imageWidth: $imageWidth
  |  imageHeight: $imageHeight
  |  daily: $daily
  |]
  """.trimMargin()

  /**
   * created and updated share one type pair but get separate adapters, one per column.
   */
  public class Adapter(
    public val createdAdapter: ColumnAdapter<Instant, Long>,
    public val dateAdapter: ColumnAdapter<LocalDate, Long>,
    public val updatedAdapter: ColumnAdapter<Instant, Long>
  )
}
