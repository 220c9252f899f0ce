/*
 * A text view that applies the theme's primary, secondary and tertiary colors through TextColors
 * when a theme is found. It owns a disposable set, returned by getCompositeDisposable, which is
 * disposed after the superclass handles detachment from the window.
 */
package com.vanniktech.ui;

import widgets.TextColors;

import disposables.DisposableSet;

import android.content.Context;
import android.util.AttributeSet;

import textviews.BaseTextView;

import theme.Theme;

import theming.ThemeLookup;

public class PrimaryTextView extends BaseTextView {
  public final DisposableSet compositeDisposable = new DisposableSet();

  public PrimaryTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      TextColors.apply(this, theme.primaryColor(), theme.secondaryColor(), theme.tertiaryColor());
    }
  }

  public final DisposableSet getCompositeDisposable() {
    return compositeDisposable;
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    compositeDisposable.dispose();
  }
}
