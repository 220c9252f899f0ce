/*
 * Checkbox preference that recolors its bound view with the current theme each time v runs, using
 * the activity found from its context. Y and Z are assigned after the base constructor, so they
 * override whatever that constructor set.
 */
package com.vanniktech.feature.preferences;

import common.Activities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import extensions.PreferenceExtensions;

import h1.i_2;

import styling.ThemeProvider;

import theme.ThemeColors;

public class VanniktechCheckboxPreference extends CheckBoxPreference {
  @Override public final void v(final i_2 holder) {
    // The base runs first, so the theme colors are applied on top of the view state it sets up.
    super.v(holder);

    Context context = getContext();

    ThemeColors colors = ThemeProvider.from(context).colors(Activities.requireActivity(context));
    PreferenceExtensions.applyColors(colors, holder);
  }

  public VanniktechCheckboxPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    Y = true;
    Z = false;
  }

  public VanniktechCheckboxPreference(final Context context) {
    this(context, null);
  }
}
