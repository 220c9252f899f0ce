package com.vanniktech.rxpermission

/**
 * A runtime permission and the state a request left it in.
 */
interface Permission {
  fun state(): State

  enum class State {
    GRANTED,

    /** Denied; asking again shows the system dialog again. */
    DENIED,

    /** Denied and the system no longer shows its dialog; only the app's settings can grant it. */
    DENIED_NOT_SHOWN,

    /** A device policy forbids it; the user cannot grant it. */
    REVOKED_BY_POLICY,
  }
}
