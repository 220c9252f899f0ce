package com.vanniktech.rx

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.OnErrorNotImplementedException

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
  add(disposable)
}

/**
 * Subscribes without an error handler of the caller's: an error is thrown on, so it reaches
 * RxJavaPlugins' error handler instead of being swallowed.
 */
fun <T : Any> Observable<T>.subscribeThrowing(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { throw OnErrorNotImplementedException(it) })

fun <T : Any> Single<T>.subscribeThrowing(onSuccess: (T) -> Unit): Disposable = subscribe({ onSuccess(it) }, { throw OnErrorNotImplementedException(it) })
