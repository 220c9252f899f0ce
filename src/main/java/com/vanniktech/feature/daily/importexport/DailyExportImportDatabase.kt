/*
 * Moves both tables to and from JSON text: export reads every daily and picture row and encodes
 * each list, import decodes both lists and writes them back in one transaction, and deleteAll
 * clears both tables in one transaction. Rows are converted through asDtoObject and
 * asDatabaseObject.
 */
package com.vanniktech.feature.daily.importexport

import com.vanniktech.daily.DailyDatabase
import com.vanniktech.feature.daily.jsonInstance
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class DailyExportImportDatabase internal constructor(
  private val database: DailyDatabase,
) {
  private val json: Json by lazy { jsonInstance() }

  @Suppress("DuplicatedCode")
  fun export(): DailyExport {
    val dailys = database.dailyQueries.all().executeAsList()
    val dailysJson = json.encodeToString(ListSerializer(DailyDto.serializer()), dailys.map { it.asDtoObject() })

    val dailyPictures = database.dailyPictureQueries.all().executeAsList()
    val dailyPicturesJson = json.encodeToString(ListSerializer(DailyPictureDto.serializer()), dailyPictures.map { it.asDtoObject() })

    return DailyExport(dailysJson = dailysJson, dailyPicturesJson = dailyPicturesJson, dailyPictures = dailyPictures)
  }

  fun import(export: DailyExport) {
    val dailys = json.decodeFromString(ListSerializer(DailyDto.serializer()), export.dailysJson)
    // Both lists are decoded before the transaction opens, so malformed JSON throws before any row
    // is written.
    val dailyPictures = json.decodeFromString(ListSerializer(DailyPictureDto.serializer()), export.dailyPicturesJson)

    database.transaction {
      dailys.forEach { database.dailyQueries.upsert(it.asDatabaseObject()) }
      dailyPictures.forEach { database.dailyPictureQueries.upsert(it.asDatabaseObject()) }
    }
  }

  fun deleteAll() = database.transaction {
    // Pictures are deleted before dailys, the reverse of the import order.
    database.dailyPictureQueries.deleteAll()
    database.dailyQueries.deleteAll()
  }
}
