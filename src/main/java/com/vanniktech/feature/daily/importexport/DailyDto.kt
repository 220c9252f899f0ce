/*
 * Serializable JSON form of one daily; dailyReminder becomes true when the field is missing.
 */
package com.vanniktech.feature.daily.importexport

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyDto(val id: String, val name: String, val created: Long, val updated: Long, @SerialName("daily_reminder") val dailyReminder: Boolean = true)
