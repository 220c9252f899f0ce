/*
 * Helpers for Google Mobile Ads. They build plain ad requests, shorten ad unit ids to a tag,
 * format errors, and sort each AdError into an AdsError category. ignoreLog builds on that
 * category to decide which errors need not be logged.
 */
package com.vanniktech.feature.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal fun adRequest(): AdRequest = AdRequest.Builder().build()

internal fun adManagerAdRequest() = AdManagerAdRequest.Builder().build()

/**
 * Keeps the text after the last slash, so "a/b/c" becomes "c". Input without a slash comes back
 * whole, and a trailing slash yields "".
 */
internal fun String.tag() = split("/").lastOrNull().orEmpty()

internal fun AdError.debugMessage() = "$domain/$code: $message"

/**
 * Matches the substrings anywhere in the message, case-sensitively, unlike the prefix checks in
 * asAdsError.
 */
internal fun AdError.isNoInternetConnection() = with(message) {
  contains("No address associated with hostname") || contains("Unable to resolve host") || contains("Connection closed by peer")
}

/**
 * True marks errors that are expected, come from connectivity or mean no fill, so they can be left
 * out of logs.
 */
internal fun AdError.ignoreLog() = when (asAdsError()) {
  AdsError.ACTIVITY_NULL, AdsError.INTERNAL_ERROR, AdsError.OTHER -> false
  AdsError.EXPECTED, AdsError.NETWORK_ERROR, AdsError.NO_FILL, AdsError.NO_INTERNET -> true
}

/**
 * The first matching branch wins, and message prefixes (case-insensitive) are checked before bare
 * codes. So code 2 with "Unable to resolve host" gives NO_INTERNET, not NETWORK_ERROR. Code 0
 * starting with "Internal error" gives EXPECTED, while any other code 0 gives INTERNAL_ERROR.
 */
internal fun AdError.asAdsError(): AdsError = when {
  message.startsWith("Error while connecting to ad server: unexpected end of stream on", true) -> AdsError.NO_INTERNET
  message.startsWith("Error while connecting to ad server: Failed to connect to", true) -> AdsError.NO_INTERNET
  message.startsWith("Error while connecting to ad server: Network is unreachable", true) -> AdsError.NO_INTERNET
  message.startsWith("Error while connecting to ad server: Handshake failed", true) -> AdsError.EXPECTED
  message.startsWith("Error while connecting to ad server: Read error: ssl", true) -> AdsError.EXPECTED
  message.startsWith("Error while connecting to ad server: SSL handshake aborted:", true) -> AdsError.EXPECTED
  message.startsWith("Error while connecting to ad server: java.security.cert.CertPathValidatorException", true) -> AdsError.EXPECTED
  message.startsWith("Unable to obtain a JavascriptEngine", true) -> AdsError.EXPECTED
  message.startsWith("Received error HTTP response code:", true) -> AdsError.EXPECTED
  message.startsWith("Timeout for show call succeed", true) -> AdsError.EXPECTED
  code == 0 && message.startsWith("Internal error", true) -> AdsError.EXPECTED
  code == 1 && message.startsWith("The ad has already been shown", true) -> AdsError.EXPECTED
  isNoInternetConnection() -> AdsError.NO_INTERNET
  code == 3 || code == 9 -> AdsError.NO_FILL
  code == 0 -> AdsError.INTERNAL_ERROR
  code == 2 -> AdsError.NETWORK_ERROR
  else -> AdsError.OTHER
}
