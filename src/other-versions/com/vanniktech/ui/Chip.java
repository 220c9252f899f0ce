/*
 * Material chip recolored from the theme when colors are available. Text, chip icon and close icon
 * share one state list keyed on the selected state. The background has its own selected-keyed
 * list, and the ripple uses one color. The selected background comes from the palette's selection
 * color resolved for the current mode.
 */
package com.vanniktech.ui;

import common.ColorExtensions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import styling.ThemeProvider;

import theme.ThemeColors;

public final class Chip extends com.google.android.material.chip.Chip {
  public Chip(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final ThemeColors colors = ThemeProvider.colorsOf(this);
    if (colors != null) {
      final int selectedBackground = colors.palette.selection.resolve(colors.mode);
      final int unselectedBackground = colors.accent();

      final int selectedText = colors.text();
      final int unselectedText = colors.onAccent();

      final int ripple = colors.ripple();

      // One list is reused for all three tints, so text and icons always switch color together
      // when the selection changes.
      final ColorStateList color = ColorExtensions.stateList(android.R.attr.state_selected, unselectedText, selectedText);

      setCloseIconTint(color);
      setChipIconTint(color);
      setTextColor(color);
      setRippleColor(ColorExtensions.singleStateList(ripple));

      final ColorStateList backgroundColor = ColorExtensions.stateList(android.R.attr.state_selected, unselectedBackground, selectedBackground);
      setChipBackgroundColor(backgroundColor);
    }
  }
}
