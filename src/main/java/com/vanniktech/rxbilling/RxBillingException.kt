package com.vanniktech.rxbilling

/**
 * A billing call that the billing service answered with a response code other than OK.
 */
class RxBillingException(
  val responseCode: Int,
  val debugMessage: String,
) : RuntimeException("Billing failed with response code $responseCode: $debugMessage")
