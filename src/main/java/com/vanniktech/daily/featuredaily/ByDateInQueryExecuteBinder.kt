/*
 * Binds every date of a ByDateInQuery to the statement, encoding each one with the same date
 * adapter that the cursor mappers use to decode.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ByDateInQueryExecuteBinder(private val query: DailyPictureQueriesImpl.ByDateInQuery<*>, private val impl: DailyPictureQueriesImpl) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        // For example, three dates bind to parameters 1, 2 and 3, so the SQL must contain exactly
        // dates.size placeholders.
        query.dates.forEachIndexed { index, date ->
            // Statement parameters are 1-based.
            statement.bindLong(index + 1, impl.database.dailyPictureAdapter.dateAdapter.encode(date))
        }
    }
}
