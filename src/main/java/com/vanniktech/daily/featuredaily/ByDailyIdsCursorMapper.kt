/*
 * Reads one row into T using the same eight-column layout as the other DailyPicture row mappers:
 * strings at indexes 0, 4 and 7, adapter-decoded timestamps and a date at 1 to 3, and Int sizes at
 * 5 and 6.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlCursor
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

internal class ByDailyIdsCursorMapper<out T : Any>(
    private val mapper: (String, Instant, LocalDate, Instant, String, Int, Int, String) -> T,
    private val impl: DailyPictureQueriesImpl,
) : (SqlCursor) -> T {
    /**
     * Long.toInt keeps only the low 32 bits, so the width and height columns must hold values
     * within Int range.
     */
    override fun invoke(cursor: SqlCursor) = mapper(
        cursor.getString(0)!!,
        impl.database.dailyPictureAdapter.createdAdapter.decode(cursor.getLong(1)!!),
        impl.database.dailyPictureAdapter.dateAdapter.decode(cursor.getLong(2)!!),
        impl.database.dailyPictureAdapter.updatedAdapter.decode(cursor.getLong(3)!!),
        cursor.getString(4)!!,
        cursor.getLong(5)!!.toInt(),
        cursor.getLong(6)!!.toInt(),
        cursor.getString(7)!!
    )
}
