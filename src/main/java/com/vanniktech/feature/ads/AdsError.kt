package com.vanniktech.feature.ads

/**
 * What an ad failure comes down to; see [asAdsError] for how an AdError is classified.
 */
enum class AdsError {
  ACTIVITY_NULL,
  EXPECTED,
  INTERNAL_ERROR,
  NETWORK_ERROR,
  NO_FILL,
  NO_INTERNET,
  OTHER,
}
