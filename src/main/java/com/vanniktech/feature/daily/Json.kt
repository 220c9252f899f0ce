/*
 * Builds the shared Json setup, which skips unknown keys and parses leniently.
 */
package com.vanniktech.feature.daily

import kotlinx.serialization.json.Json

fun jsonInstance() = Json {
  encodeDefaults = false
  ignoreUnknownKeys = true
  isLenient = true
  allowStructuredMapKeys = false
  prettyPrint = false
  useArrayPolymorphism = true
}
