package com.vanniktech.feature.notifications

import kotlinx.serialization.Serializable

/**
 * What [LocalNotificationsWorker] shows: [notifications] first, then [initial] when there is one.
 */
@Serializable
data class NotificationSummary(
  val notifications: List<NotificationData>,
  val initial: NotificationData? = null,
)

/**
 * One notification, posted under [notificationId] so that posting the same id again replaces it.
 */
@Serializable
data class NotificationData(
  val notificationId: Int,
  val channel: NotificationChannelData,
  val title: String,
  val text: String? = null,
)

@Serializable
data class NotificationChannelData(
  val id: String,
  val name: String,
  val vibrate: Boolean,
)
