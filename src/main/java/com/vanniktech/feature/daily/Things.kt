/*
 * Formats a daily picture's date as a full date string.
 */
package com.vanniktech.feature.daily

import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.time.DateRenderer

fun DailyPicture.dateString() = DateRenderer().renderFullDate(date)
