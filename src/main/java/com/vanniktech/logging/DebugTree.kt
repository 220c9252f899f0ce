package com.vanniktech.logging

import timber.log.Timber

/**
 * Logs to logcat; planted in debug builds only.
 */
class DebugTree : Timber.DebugTree()
