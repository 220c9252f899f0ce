/*
 * A single-method contract whose implementations do their setup in wireUp.
 */
package com.vanniktech.daily

interface DailyShortcuts {
  fun wireUp()
}
