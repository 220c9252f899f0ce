/*
 * Maps a five-column row into T. Column 0 is a Long that the shared date adapter decodes into a
 * LocalDate. Columns 1 to 4 are strings, and !! throws if any of them is NULL.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlCursor
import kotlinx.datetime.LocalDate

internal class ByDateInCursorMapper<out T : Any>(
    private val mapper: (LocalDate, String, String, String, String) -> T,
    private val impl: DailyPictureQueriesImpl,
) : (SqlCursor) -> T {
    override fun invoke(cursor: SqlCursor) = mapper(
        impl.database.dailyPictureAdapter.dateAdapter.decode(cursor.getLong(0)!!),
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!
    )
}
