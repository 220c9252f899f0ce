/*
 * A linear layout that reads an optional inset mode from XML, applies window insets to match, and
 * disposes its own disposable set on detach. The attribute's integer is mapped through
 * LayoutInsetMode.entries. ROOT and TOOLBAR_INNER apply the default spacing to their matching
 * target, and TOOLBAR_INNER_DP uses one dimension for all four values on the inner-toolbar target.
 * NONE, a null result or null attrs apply nothing.
 */
package com.vanniktech.ui;

import widgets.InsetSpacing;
import widgets.InsetTarget;
import widgets.InsetsApplier;
import widgets.LayoutInsetMode;

import disposables.DisposableSet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import theming.Styleables;

import errors.UnmatchedBranchException;

import collections.CollectionUtils;

public class LinearLayout extends android.widget.LinearLayout {
  public final DisposableSet compositeDisposable = new DisposableSet();

  public LinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInsetMode position;
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, Styleables.linearLayout);
      try {
        // getInt defaults to -1 when the attribute is absent, so an absent attribute goes through
        // the same getOrNull path as any other value.
        position = (LayoutInsetMode) CollectionUtils.getOrNull(array.getInt(0, -1), LayoutInsetMode.entries);
      } finally {
        // recycle in finally releases the TypedArray even if the mapping throws.
        array.recycle();
      }
    } else {
      position = null;
    }

    if (position != null) {
      InsetSpacing defaultInsets = InsetSpacing.DEFAULT;

      switch (position) {
        case ROOT:
          InsetsApplier.applyInsets(this, InsetTarget.ROOT, defaultInsets);
          break;

        case TOOLBAR_INNER:
          InsetsApplier.applyInsets(this, InsetTarget.TOOLBAR_INNER, defaultInsets);
          break;

        case TOOLBAR_INNER_DP:
          InsetTarget location = InsetTarget.TOOLBAR_INNER;
          int spacing = context.getResources().getDimensionPixelSize(2131100272);
          InsetsApplier.applyInsets(this, location, new InsetSpacing(spacing, spacing, spacing, spacing));
          break;

        case NONE:
          break;

        default:
          throw new UnmatchedBranchException();
      }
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
