package com.vanniktech

/**
 * Replaces only the last occurrence of [oldValue], e.g. "A, B, C".replaceLast(",", " &") gives
 * "A, B & C". Without an occurrence the string stays as it is.
 */
fun String.replaceLast(oldValue: String, newValue: String): String {
  val index = lastIndexOf(oldValue)
  return if (index < 0) this else replaceRange(index, index + oldValue.length, newValue)
}

fun String.takeIfNotBlank(): String? = takeIf { it.isNotBlank() }
