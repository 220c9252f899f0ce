/*
 * Checkbox that passes itself and the theme colors to CheckBoxes.applyColors when the theme
 * provider has colors for it; otherwise it keeps its defaults.
 */
package com.vanniktech.ui;

import android.content.Context;
import android.util.AttributeSet;

import styling.ThemeProvider;

import theme.ThemeColors;

import w3.a_2;

import widgets.CheckBoxes;

public final class CheckBox extends a_2 {
  public CheckBox(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final ThemeColors colors = ThemeProvider.colorsOf(this);
    if (colors != null) {
      CheckBoxes.applyColors(this, colors);
    }
  }
}
