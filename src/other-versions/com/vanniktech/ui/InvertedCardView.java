/*
 * A card view whose background is the theme's card color when a theme is found. It owns a
 * disposable set, exposed through getCompositeDisposable and disposed when the view detaches from
 * the window, so anything added there lasts only while the view is attached.
 */
package com.vanniktech.ui;

import disposables.DisposableSet;

import android.content.Context;
import android.util.AttributeSet;

import cards.BaseCardView;

import theme.Theme;

import theming.ThemeLookup;

public class InvertedCardView extends BaseCardView {
  public final DisposableSet compositeDisposable = new DisposableSet();

  public InvertedCardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      setCardBackgroundColor(theme.cardColor());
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
