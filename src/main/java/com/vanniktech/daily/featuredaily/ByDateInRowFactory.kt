/*
 * Packs the five values from ByDateInCursorMapper into a ByDateIn in the same order: the date
 * first, then the daily, the picture path, the picture id and the daily name.
 */
package com.vanniktech.daily.featuredaily

import com.vanniktech.daily.data.ByDateIn
import kotlinx.datetime.LocalDate

internal object ByDateInRowFactory : (LocalDate, String, String, String, String) -> ByDateIn {
    public override fun invoke(
        dailyPictureDate: LocalDate,
        daily: String,
        dailyPicturePath: String,
        dailyPictureId: String,
        dailyName: String,
    ) = ByDateIn(
        dailyPictureDate,
        daily,
        dailyPicturePath,
        dailyPictureId,
        dailyName
    )
}
