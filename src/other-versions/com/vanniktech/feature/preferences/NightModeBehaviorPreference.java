/*
 * Drop-down preference stored under the key preferenceNightMode2 that lets the user pick a
 * NightModeBehavior. Its summary shows the display name of the current choice. getOptions builds
 * one NightModeAction per behavior and flags the stored one. onActionSelected saves the picked
 * behavior, refreshes the summary and applies it at once through NightModeApplier.
 */
package com.vanniktech.feature.preferences;

import actions.NightModeAction;

import android.content.Context;
import android.util.AttributeSet;

import common.Action;
import common.Orientation;

import extensions.PreferenceExtensions;

import java.util.ArrayList;
import java.util.Iterator;

import nightmode.NightModeApplier;
import nightmode.NightModeBehavior;

import styling.ThemeProvider;

import t6.m_2;

import z6.b_2;

public final class NightModeBehaviorPreference extends VanniktechDropDownPreference {
  @Override public final void configureLayout() {
    final Orientation orientation = Orientation.VERTICAL;
  }

  public NightModeBehaviorPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setKey("preferenceNightMode2");

    Q = false;

    setTitle(R.string.night_mode);

    // The stored behavior is read during construction, so the summary shows the saved value before
    // the user opens the menu.
    final NightModeBehavior behavior = ThemeProvider.from(getContext()).preferences().getNightModeBehavior();

    setSummary(PreferenceExtensions.displayName(behavior, getContext()));
  }

  public NightModeBehaviorPreference(final Context context) {
    this(context, null);
  }

  @Override public final ArrayList getOptions() {
    // The stored behavior is read again each time the options are built, so the flag follows the
    // latest saved choice.
    final NightModeBehavior current = ThemeProvider.from(getContext()).preferences().getNightModeBehavior();
    final b_2 behaviors = NightModeBehavior.entries;

    final ArrayList list = new ArrayList(m_2.x(behaviors, 10));

    final Iterator receiver = behaviors.iterator();

    while (receiver.hasNext()) {
      final NightModeBehavior option = (NightModeBehavior) receiver.next();
      // The identity check flags at most one option, the entry that is the same object as the
      // stored behavior.
      list.add(new NightModeAction(option, option == current));
    }

    return list;
  }

  @Override public final void onActionSelected(Action action) {
    if (action instanceof NightModeAction) {
      final NightModeBehavior option = ((NightModeAction) action).behavior;

      // The value is saved and the summary updated before the mode is applied, so both already
      // hold the new choice when the night mode changes.
      ThemeProvider.from(getContext()).preferences().setNightModeBehavior(option);
      setSummary(PreferenceExtensions.displayName(option, getContext()));

      NightModeApplier.INSTANCE.apply(option);
    } else {
      // Any other Action type reaching this listener is treated as a programming error rather than
      // ignored.
      throw new IllegalStateException("Should never happen.");
    }
  }
}
