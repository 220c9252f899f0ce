/*
 * Turns the eight values produced by a cursor mapper into a DailyPicture, passing each one to the
 * constructor unchanged and in the same order, so it can be used as that mapper's lambda.
 */
package com.vanniktech.daily.featuredaily

import com.vanniktech.daily.data.DailyPicture
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

internal object AllDailyPictureFactory : (String, Instant, LocalDate, Instant, String, Int, Int, String) -> DailyPicture {
    public override fun invoke(
        id: String,
        created: Instant,
        date: LocalDate,
        updated: Instant,
        imagePath: String,
        width: Int,
        height: Int,
        daily: String,
    ) = DailyPicture(
        id,
        created,
        date,
        updated,
        imagePath,
        width,
        height,
        daily
    )
}
