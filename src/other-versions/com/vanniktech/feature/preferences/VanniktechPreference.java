/*
 * Base themed preference. Each v call recolors the bound view with the theme of the context's
 * activity. x calls d on the public disposables holder after the base x runs. Y and Z are assigned
 * after the base constructor, so they override what it set.
 */
package com.vanniktech.feature.preferences;

import common.Activities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import extensions.PreferenceExtensions;

import h1.i_2;

import styling.ThemeProvider;

import theme.ThemeColors;

import Y5.b_2;

public class VanniktechPreference extends Preference {
  public final b_2 disposables = new b_2();

  @Override public void v(final i_2 holder) {
    super.v(holder);

    Context context = getContext();

    final ThemeColors colors = ThemeProvider.from(context).colors(Activities.requireActivity(context));
    PreferenceExtensions.applyColors(colors, holder);
  }

  @Override public final void x() {
    super.x();
    disposables.d();
  }

  public VanniktechPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    Y = true;
    Z = false;
  }

  public VanniktechPreference(final Context context) {
    this(context, null);
  }
}
