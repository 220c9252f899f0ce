package com.vanniktech.time

/**
 * A time of day to the minute, e.g. when the daily reminder shows.
 */
data class LocalTime(
  val hour: Int,
  val minute: Int,
) {
  /**
   * E.g. "08:05".
   */
  override fun toString() = toJavaLocalTime().toString()
}

fun LocalTime.toJavaLocalTime(): java.time.LocalTime = java.time.LocalTime.of(hour, minute)
