package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class LastByDailyQueryExecuteBinder(private val query: DailyPictureQueriesImpl.LastByDailyQuery<*>) : (SqlPreparedStatement) -> Unit {
    override fun invoke(executeQuery: SqlPreparedStatement) {
        // The daily value fills the only placeholder, index 1.
        executeQuery.bindString(1, query.daily)
    }
}
