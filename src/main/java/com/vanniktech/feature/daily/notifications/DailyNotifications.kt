/*
 * Supplies the dailys that still need a reminder, which decide which notifications are shown and
 * when the summary is removed.
 */
package com.vanniktech.feature.daily.notifications

import com.vanniktech.daily.data.Daily

interface DailyNotifications {
  fun missingDailys(): List<Daily>
}
