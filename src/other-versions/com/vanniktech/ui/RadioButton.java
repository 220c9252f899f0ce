/*
 * A radio button that, when a theme is found, tints its button with a single-color list of the
 * primary color and passes the primary, secondary and tertiary colors to TextColors for its text;
 * without a theme the constructor sets no colors.
 */
package com.vanniktech.ui;

import radio.BaseRadioButton;

import widgets.ColorLists;
import widgets.TextColors;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import theme.Theme;

import theming.ThemeLookup;

public final class RadioButton extends BaseRadioButton {
  public RadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      final @ColorInt int primaryText = theme.primaryColor();
      final @ColorInt int secondaryText = theme.secondaryColor();
      final @ColorInt int tertiaryText = theme.tertiaryColor();

      setButtonTintList(ColorLists.ofColor(primaryText));

      TextColors.apply(this, primaryText, secondaryText, tertiaryText);
    }
  }
}
