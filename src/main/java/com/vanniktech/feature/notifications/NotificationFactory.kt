/*
 * Builds a platform notification from NotificationData. The data's channel id, title and text go
 * into the builder, and the given drawable becomes the small icon. A tap opens the app's main
 * intent through an immutable PendingIntent. Each call uses request code 0 and that same intent,
 * so all of them share one PendingIntent.
 */
package com.vanniktech.feature.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.vanniktech.feature.mainIntent
import com.vanniktech.ui.immutableFlag

object NotificationFactory {
  /**
   * A notification in the data's channel that opens the app when tapped.
   */
  fun create(
    notificationData: NotificationData,
    context: Context,
    @DrawableRes customIcon: Int,
    autoCancel: Boolean,
  ): Notification = NotificationCompat.Builder(context, notificationData.channel.id)
    .setSmallIcon(customIcon)
    .setContentTitle(notificationData.title)
    .setContentText(notificationData.text)
    .setAutoCancel(autoCancel)
    .setContentIntent(PendingIntent.getActivity(context, 0, context.mainIntent, immutableFlag(0)))
    .build()
}
