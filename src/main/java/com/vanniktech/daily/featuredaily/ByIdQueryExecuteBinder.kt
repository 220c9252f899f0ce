/*
 * Binds the query's id as a string to the statement's first and only parameter.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ByIdQueryExecuteBinder(private val query: DailyPictureQueriesImpl.ByIdQuery<*>) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.id)
    }
}
