/*
 * ConstraintLayout that reads an insets type from its XML attributes and, depending on that type,
 * passes itself to InsetsApplier with a target and a padding. It also holds a composite whose d is
 * called when the view is detached from its window.
 */
package com.vanniktech.ui;

import common.InsetsApplier;
import common.InsetsTarget;
import common.InsetsType;
import common.Padding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import styling.Styleables;

import s6.i_2;

import t6.r_2;

import Y5.b_2;

public class ConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
  public final b_2 compositeDisposable = new b_2();

  public ConstraintLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    InsetsType type;
    if (attrs != null) {
      // Without attributes there is nothing to read, so type stays null and the layout is left
      // unchanged.
      final TypedArray array = context.obtainStyledAttributes(attrs, Styleables.CONSTRAINT_LAYOUT);
      try {
        // Index 0 of the styled array is read, with -1 as the default when the attribute is
        // absent.
        type = (InsetsType) r_2.F(array.getInt(0, -1), InsetsType.entries);
      } finally {
        // Recycling in finally returns the TypedArray even if the lookup throws.
        array.recycle();
      }
    } else {
      type = null;
    }

    // A missing attribute and the first type leave the layout as it is.
    switch (type == null ? -1 : type.ordinal()) {
      case -1:
      case 0: {
        break;
      }

      case 1: {
        InsetsApplier.apply(this, InsetsTarget.ROOT, Padding.DEFAULT);
        break;
      }

      case 2: {
        final InsetsTarget rootType;
        // The toolbar dimension is used on all four sides, e.g. a 16 px dimension gives
        // Padding(16, 16, 16, 16).
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.material_topbar_main_padding);
        InsetsApplier.apply(this, rootType = InsetsTarget.TOOLBAR_INNER, new Padding(padding, padding, padding, padding));
        break;
      }

      default:
        // Only an InsetsType entry with an ordinal of 3 or more reaches this case.
        throw new i_2();
    }
  }

  public final b_2 getCompositeDisposable() {
    return compositeDisposable;
  }

  @Override public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Calling d after the base detach ends whatever the composite holds once the view leaves its
    // window.
    this.compositeDisposable.d();
  }
}
