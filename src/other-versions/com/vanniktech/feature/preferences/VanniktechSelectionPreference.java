/*
 * Abstract selection preference built on VanniktechPreference that carries a selectedValue. In D
 * it installs a SelectionClickListener created with this preference. Theme colors are applied
 * again in v after the parent's v has run.
 */
package com.vanniktech.feature.preferences;

import actions.SelectionClickListener;

import common.Activities;

import selection.Selectable;

import android.content.Context;
import android.util.AttributeSet;

import extensions.PreferenceExtensions;

import h1.i_2;

import styling.ThemeProvider;

import t6.t_2;

import theme.ThemeColors;

public abstract class VanniktechSelectionPreference extends VanniktechPreference implements Selectable {
  @Override public final void v(final i_2 holder) {
    super.v(holder);

    Context context = getContext();

    ThemeColors colors = ThemeProvider.from(context).colors(Activities.requireActivity(context));
    PreferenceExtensions.applyColors(colors, holder);
  }

  public VanniktechSelectionPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    // selectedValue is declared at the end of the class, but it gets its starting value here. That
    // happens before D is built, so it is already set when the listener receives this.
    selectedValue = t_2.y;

    Y = true;
    Z = false;
    D = new SelectionClickListener(context, this, 0);
  }

  public VanniktechSelectionPreference(final Context context) {
    this(context, null);
  }

  public Object selectedValue;
}
