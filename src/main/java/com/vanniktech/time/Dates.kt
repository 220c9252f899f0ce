package com.vanniktech.time

import android.app.Activity
import android.app.DatePickerDialog
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn

/**
 * Today in the system's time zone, as this clock sees it.
 */
fun Clock.localDate(): LocalDate = todayIn(TimeZone.currentSystemDefault())

fun LocalDate.isToday(): Boolean = this == Clock.System.localDate()

/**
 * The same day [years] years earlier; February 29 becomes February 28 in a year without it.
 */
fun LocalDate.minusYears(years: Int): LocalDate = minus(years, DateTimeUnit.YEAR)

/**
 * Shows a date picker starting at [date] and calls [onDatePicked] with the date the user confirms.
 */
fun Activity.showDatePicker(date: LocalDate, onDatePicked: (LocalDate) -> Unit) {
  DatePickerDialog(
    this,
    { _, year, month, dayOfMonth -> onDatePicked(LocalDate(year, month + 1, dayOfMonth)) },
    date.year,
    date.monthNumber - 1,
    date.dayOfMonth,
  ).show()
}
