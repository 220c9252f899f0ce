/*
 * A progress bar whose indeterminate drawable is tinted with a single-color list of the theme's
 * primary color when a theme is found for the view.
 */
package com.vanniktech.ui;

import widgets.ColorLists;

import theme.Theme;

import theming.ThemeLookup;

import android.content.Context;
import android.util.AttributeSet;

public final class ProgressBar extends android.widget.ProgressBar {
  public ProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      setIndeterminateTintList(ColorLists.ofColor(theme.primaryColor()));
    }
  }
}
