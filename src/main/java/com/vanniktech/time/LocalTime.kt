package com.vanniktech.time

/**
 * A time of day to the minute, e.g. when the daily reminder shows.
 */
data class LocalTime(
  val hour: Int,
  val minute: Int,
)

fun LocalTime.toJavaLocalTime(): java.time.LocalTime = java.time.LocalTime.of(hour, minute)
