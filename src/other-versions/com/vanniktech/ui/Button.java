package com.vanniktech.ui;

import I0.U_2;

import common.ColorExtensions;
import common.Colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import styling.ThemeProvider;

import theme.ThemeColors;

/**
 * Outlined Material button whose tints come from the theme when the theme provider gives colors
 * for the view; without colors the style defaults stay. The background tint goes through U_2.d_2.q
 * as a state list keyed on the enabled state. Text and icon share one enabled-keyed list, and the
 * ripple uses a single color.
 */
public final class Button extends MaterialButton {
  public Button(final Context context, final AttributeSet attrs) {
    super(context, attrs, R.attr.materialButtonOutlinedStyle);

    final ThemeColors colors = ThemeProvider.colorsOf(this);
    if (colors != null) {
      final int primary = colors.accent();
      final int onPrimary = colors.variantOf(primary);

      final int secondary = colors.onAccent();
      // The second text color is a blend of the accent computed for the current mode, passed
      // through Colors.withAlpha with 0.6f.
      final int secondaryDisabled = Colors.withAlpha(colors.palette.blend(primary, colors.mode), 0.6f);
      final int ripple = colors.ripple();

      U_2.d_2.q(this, ColorExtensions.stateList(android.R.attr.state_enabled, primary, onPrimary));

      final ColorStateList ondary = ColorExtensions.stateList(android.R.attr.state_enabled, secondary, secondaryDisabled);
      setTextColor(ondary);
      setIconTint(ondary);

      setRippleColor(ColorExtensions.singleStateList(ripple));
    }
  }
}
