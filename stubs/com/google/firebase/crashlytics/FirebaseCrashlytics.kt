// Stand-in for the Firebase Crashlytics SDK (com.google.firebase:firebase-crashlytics), which is not
// served here. Written from what FirebaseCrashlyticsTree calls: nothing is sent anywhere, the
// instance keeps the log lines and exceptions it is given, in order, so they can be read back.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
  private val logLines = mutableListOf<String>()
  private val exceptions = mutableListOf<Throwable>()

  @Synchronized
  fun log(message: String) {
    logLines += message
  }

  @Synchronized
  fun recordException(throwable: Throwable) {
    exceptions += throwable
  }

  @Synchronized
  fun logs(): List<String> = logLines.toList()

  @Synchronized
  fun recordedExceptions(): List<Throwable> = exceptions.toList()

  companion object {
    private val instance = FirebaseCrashlytics()

    @JvmStatic
    fun getInstance() = instance
  }
}
