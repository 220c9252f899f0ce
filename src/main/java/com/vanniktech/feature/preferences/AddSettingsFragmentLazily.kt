package com.vanniktech.feature.preferences

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Adds [fragment] into [containerId] unless a fragment is already there (as after a recreation,
 * when the fragment manager restores it).
 */
fun FragmentActivity.addSettingsFragmentLazily(fragment: Fragment, @IdRes containerId: Int) {
  if (supportFragmentManager.findFragmentById(containerId) == null) {
    supportFragmentManager.beginTransaction()
      .replace(containerId, fragment)
      .commit()
  }
}
