/*
 * Fills the statement's first parameter with the query's daily value as a string and binds no
 * other parameters.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class LastByDailyQueryExecuteBinder(private val query: DailyPictureQueriesImpl.LastByDailyQuery<*>) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.daily)
    }
}
