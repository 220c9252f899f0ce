/*
 * Decides whether a billing failure should be logged. It returns false only for an
 * RxBillingException matching one of four response-code and debug-message combinations, including
 * a blank message for codes 2 or 6. Every other throwable returns true.
 */
package com.vanniktech.feature.billing

import com.vanniktech.rxbilling.RxBillingException

fun Throwable.shouldLog(): Boolean {
  if (this is RxBillingException && (responseCode == 2 || responseCode == 6) && debugMessage.startsWith("An internal error occurred")) {
    return false
  }

  if (this is RxBillingException && (responseCode == 2 || responseCode == 6) && debugMessage.isBlank()) {
    return false
  }

  if (this is RxBillingException && responseCode == -1 && debugMessage.startsWith("Service connection is disconnected")) {
    return false
  }

  if (this is RxBillingException && responseCode == -3 && debugMessage.startsWith("Timeout communicating with service")) {
    return false
  }

  return true
}
