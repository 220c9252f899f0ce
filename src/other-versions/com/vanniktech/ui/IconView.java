/*
 * An image view that passes the theme's primary color to ColorLists.tint when a theme is found;
 * without one the constructor sets no tint.
 */
package com.vanniktech.ui;

import widgets.ColorLists;

import theme.Theme;

import theming.ThemeLookup;

import android.content.Context;
import android.util.AttributeSet;

import compat.CompatImageView;

public final class IconView extends CompatImageView {
  public IconView(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      ColorLists.tint(this, theme.primaryColor());
    }
  }
}
