package com.vanniktech.feature

/**
 * What the app tells its features about itself.
 */
data class AppConfiguration(
  val applicationId: String,
  val versionName: String,
  val isDebug: Boolean,
)
