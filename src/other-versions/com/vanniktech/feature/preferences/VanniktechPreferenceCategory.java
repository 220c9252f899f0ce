/*
 * Preference category that recolors its bound view with the current theme on each v call, getting
 * colors through the activity found from its context. Unlike the other themed preferences, it
 * leaves Y and Z as the base constructor sets them.
 */
package com.vanniktech.feature.preferences;

import common.Activities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import extensions.PreferenceExtensions;

import h1.i_2;

import styling.ThemeProvider;

import theme.ThemeColors;

public class VanniktechPreferenceCategory extends PreferenceCategory {
  @Override public final void v(final i_2 holder) {
    super.v(holder);

    Context context = getContext();

    ThemeColors colors = ThemeProvider.from(context).colors(Activities.requireActivity(context));
    PreferenceExtensions.applyColors(colors, holder);
  }

  public VanniktechPreferenceCategory(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public VanniktechPreferenceCategory(final Context context) {
    this(context, null);
  }
}
