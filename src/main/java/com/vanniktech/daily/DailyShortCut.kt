/*
 * Lists the app shortcuts, each pairing a string resource label with a drawable icon.
 */
package com.vanniktech.daily

enum class DailyShortCut(val label: Int, val icon: Int) {
  IMPORT_PICTURE(R.string.daily_import_picture, R.drawable.ic_shortcut_gallery),
  TAKE_PICTURE(R.string.daily_take_picture, R.drawable.ic_shortcut_camera),
  CREATE_ALBUM(R.string.daily_create_album, R.drawable.ic_shortcut_create_album),
  ;

  companion object {
    /**
     * Matching ignores case, so "take_picture" gives TAKE_PICTURE, while null or unknown text
     * gives null.
     */
    fun of(value: String?): DailyShortCut? {
      for (v in values()) {
        if (v.name.equals(value, ignoreCase = true)) return v
      }
      return null
    }
  }
}
