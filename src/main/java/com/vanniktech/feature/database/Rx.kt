package com.vanniktech.feature.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Runs the query on the io scheduler now and after every change of its tables, and hands each
 * result list to onNext on the main thread.
 */
fun <T : Any> Query<T>.observeList(onNext: (List<T>) -> Unit): Disposable = asObservable()
  .mapToList()
  .observeOn(AndroidSchedulers.mainThread())
  .subscribe { onNext(it) }
