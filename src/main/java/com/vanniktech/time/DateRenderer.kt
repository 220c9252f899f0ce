package com.vanniktech.time

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.datetime.LocalDate
import kotlinx.datetime.toJavaLocalDate

/**
 * Renders dates in the default locale's format.
 */
class DateRenderer {
  /**
   * The full form, e.g. "Tuesday, March 5, 2024" in English.
   */
  fun renderFullDate(date: LocalDate): String = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).format(date.toJavaLocalDate())
}
