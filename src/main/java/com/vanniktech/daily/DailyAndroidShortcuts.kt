/*
 * Publishes one dynamic launcher shortcut per DailyShortCut value, replacing the previously set
 * dynamic list; each opens DailyMainActivity in a fresh, cleared task with the value's name in the
 * ARG_SHORTCUT extra.
 */
package com.vanniktech.daily

import android.app.Application
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

internal class DailyAndroidShortcuts(private val application: Application) : DailyShortcuts {
  override fun wireUp() {
    // withIndex gives ranks 0, 1, 2… in declaration order, and the name serves as both the
    // shortcut id and the extra.
    ShortcutManagerCompat.setDynamicShortcuts(application, DailyShortCut.values().withIndex().map { (index, cut) ->
      ShortcutInfoCompat.Builder(application, cut.name)
          .setShortLabel(application.getString(cut.label))
          .setLongLabel(application.getString(cut.label))
          .setRank(index)
          .setIcon(IconCompat.createWithResource(application, cut.icon))
          .setIntent(Intent(application, DailyMainActivity::class.java)
              .setAction(Intent.ACTION_VIEW)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
              .putExtra(DailyMainActivity.ARG_SHORTCUT, cut.name)
          )
          .build()
    })
  }
}
