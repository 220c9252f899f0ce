/*
 * A material button constructed with a fixed default style attribute. When a theme is found, it
 * colors its text, icon and stroke from one state list built from the enabled state, the primary
 * color and the theme's disabled variant of it. The ripple takes the theme's ripple color and the
 * foreground tint is cleared.
 */
package com.vanniktech.ui;

import widgets.ColorLists;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.google.android.material.button.MaterialButton;

import theme.Theme;

import theming.ThemeLookup;

public final class OutlineButton extends MaterialButton {
  public OutlineButton(Context context, AttributeSet attrs) {
    super(context, attrs, 2130903877);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      final @ColorInt int textRes = theme.primaryColor();
      final @ColorInt int fabIcon = theme.disabledColor(textRes);
      final @ColorInt int rippleRes = theme.rippleColor();

      final ColorStateList foreground = ColorLists.forState(android.R.attr.state_enabled, textRes, fabIcon);

      setTextColor(foreground);
      setIconTint(foreground);
      setStrokeColor(foreground);
      setForegroundTintList(null);
      setRippleColor(ColorLists.ofColor(rippleRes));
    }
  }
}
