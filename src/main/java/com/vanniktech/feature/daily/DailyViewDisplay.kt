/*
 * Layout choices for the daily list, restorable from an ordinal.
 */
package com.vanniktech.feature.daily

enum class DailyViewDisplay {
  LARGE, LIST;

  companion object {
    val DEFAULT = LARGE

    /**
     * Ordinals outside 0..1, such as 5 or -1, fall back to LARGE.
     */
    fun fromInt(value: Int) = values().getOrNull(value) ?: DEFAULT
  }
}
