/*
 * An edit text that applies the theme's primary, secondary and tertiary colors through TextColors
 * when a theme is found for it; without a theme the constructor sets no colors.
 */
package com.vanniktech.ui;

import widgets.TextColors;

import theme.Theme;

import theming.ThemeLookup;

import android.content.Context;
import android.util.AttributeSet;

import compat.CompatEditText;

public final class EditText extends CompatEditText {
  public EditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      TextColors.applyToEditText(this, theme.primaryColor(), theme.secondaryColor(), theme.tertiaryColor());
    }
  }
}
