/*
 * A plain view drawn as a themed line: it takes its background from the theme's divider color for
 * the current mode. It keeps the width the parent allows and forces its height to a fixed
 * dimension resource.
 */
package com.vanniktech.ui;

import theme.Theme;

import theming.ThemeLookup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class Divider extends View {
  public Divider(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      setBackgroundColor(theme.colors.divider.resolve(theme.mode));
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super measures first so getMeasuredWidth holds the constrained width; only the height is
    // replaced.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    setMeasuredDimension(
        getMeasuredWidth(), getResources().getDimensionPixelSize(2131099809));
  }
}
