/*
 * Lists the daily reminders with an editable cron on each row and writes every edit to the
 * repository. onCreate themes the screen and toolbar, attaches the adapter and a divider, and
 * loads all reminders from the database. It seeds reminderCache from them before handing the list
 * to the adapter. Row binding reads each cron through that cache, and the home button closes the
 * screen.
 */
package com.vanniktech.feature.daily

import actionbar.setStyledTitle
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.q_2
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegate
import com.vanniktech.time.Cron
import core.coreGraph
import core.localizer
import core.showPortraitOrLandscapeAssistantWindow
import dailydata.dailyGraph
import dailymodel.DailyReminder
import databinding.ActivityRemindersBinding
import databinding.DailyItemReminderBinding
import kotlinx.coroutines.launch
import uikit.BaseActivity
import uikit.IdDiffCallback
import uikit.homeActionContentDescription
import uikit.homeAsUpIndicator
import uikit.requireActivity
import uikit.toArgb

class DailyRemindersActivity : BaseActivity() {
  /**
   * Maps a reminder id to its latest cron. onCreate replaces the whole map, and each edit updates
   * it, so a rebound row shows the edited cron rather than the item's original one.
   */
  private var reminderCache = mutableMapOf<String, Cron>()

  private val adapter = AsyncListDifferDelegationAdapter(
    IdDiffCallback<DailyReminder> { it.id },
    adapterDelegate<DailyReminder, DailyReminder>(2131427394) {
      val binding = DailyItemReminderBinding.bind(itemView)

      bind {
        val id = item.id
        // Edited crons are kept so that rebinding shows the latest value.
        fun reminderCron() = reminderCache.getOrPut(id) { item.cron }

        // The cache is updated at once, but the database write is launched on the activity's
        // lifecycleScope, so it runs asynchronously and is tied to the activity's lifecycle.
        binding.cron.setup(::reminderCron) { cron ->
          reminderCache[id] = cron
          lifecycleScope.launch {
            dailyGraph.dailyRepository.updateCron(cron, item.id)
          }
        }
      }
    },
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val theme = coreGraph.theme(this)

    val binding = ActivityRemindersBinding.inflate(layoutInflater)

    val root = binding.root
    root.setBackgroundColor(theme.background())
    setContentView(root)

    setSupportActionBar(binding.toolbar)

    supportActionBar?.setStyledTitle(getString(R.string.reminders))
    supportActionBar?.setHomeAsUpIndicator(homeAsUpIndicator())
    supportActionBar?.setHomeActionContentDescription(homeActionContentDescription())

    showPortraitOrLandscapeAssistantWindow()

    val recyclerView = binding.recyclerview
    recyclerView.adapter = adapter

    // Divider drawable: a rectangle whose width and height both come from R.dimen.dp1, filled with
    // the theme's divider color resolved for the current mode.
    val divider = q_2(recyclerView.context).apply {
      a = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        val dividerTheme = recyclerView.context.coreGraph.theme(recyclerView.context.requireActivity())
        setColor(dividerTheme.palette.divider.resolve(dividerTheme.mode).toArgb())
        setSize(
          recyclerView.context.resources.getDimensionPixelSize(R.dimen.dp1),
          recyclerView.context.resources.getDimensionPixelSize(R.dimen.dp1),
        )
      }
    }
    recyclerView.addItemDecoration(divider)

    // executeAsList runs the query synchronously inside onCreate, before the first frame.
    val items = dailyGraph.dailyRepository.database.dailyReminderQueries.selectAll().executeAsList()
    // Seeded before the items reach the adapter, so the first bind finds each id's stored cron.
    reminderCache = items.associate { it.id to it.cron }.toMutableMap()
    adapter.items = items
    // The subtitle is computed once from the initial list and is not refreshed after cron edits.
    supportActionBar?.subtitle = dailyGraph.remindersSubtitle(localizer, items)
  }

  /**
   * Up navigation just finishes the activity, and other items go to the base handling.
   */
  override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
    finish()
    true
  } else super.onOptionsItemSelected(item)
}
