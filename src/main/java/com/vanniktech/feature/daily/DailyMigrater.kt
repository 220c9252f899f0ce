/*
 * Rewrites the stored date of each daily picture that the queries flag as needing migration, doing
 * all upserts in one transaction.
 */
package com.vanniktech.feature.daily

import com.vanniktech.daily.DailyDatabase

class DailyMigrater(private val database: DailyDatabase) {
  fun needsMigration(): Boolean {
    val count = database.dailyPictureQueries
      .countDateNeedingMigration()
      .executeAsOne()

    return count > 0
  }

  fun migrateDate() {
    // The count query runs first, so nothing is loaded or written when no rows need migration.
    if (!needsMigration()) return
    val neededMigration = database.dailyPictureQueries
      .allDateNeedingMigration()
      .executeAsList()

    // Inside one transaction, either every flagged picture is rewritten or none is.
    database.transaction {
      neededMigration.forEach {
        // Upserting with the picture's own date rewrites the stored date value.
        database.dailyPictureQueries.upsert(it.copy(date = it.date))
      }
    }
  }
}
