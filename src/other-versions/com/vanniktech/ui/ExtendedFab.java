/*
 * An extended floating action button that takes its background tint, ripple, text and icon colors
 * from the theme when one is found. It then chooses how window insets apply from an optional XML
 * attribute. The attribute's integer is mapped through FabPosition.entries with getOrNull. An
 * absent attribute or null attrs means SIDE, which applies nothing, and a null mapping result
 * applies the default insets.
 */
package com.vanniktech.ui;

import viewcompat.ViewSupport;

import widgets.ColorLists;
import widgets.FabPosition;
import widgets.InsetSpacing;
import widgets.InsetTarget;
import widgets.InsetsApplier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import theme.Theme;

import theming.Styleables;
import theming.ThemeLookup;

import errors.UnmatchedBranchException;

import collections.CollectionUtils;

public final class ExtendedFab extends ExtendedFloatingActionButton {
  public ExtendedFab(Context context, AttributeSet attrs) {
    super(context, attrs);

    final Theme theme = ThemeLookup.find(this);

    if (theme != null) {
      final @ColorInt int primaryRes = theme.primaryColor();
      // The on-primary color serves both the label text and the icon tint, so they match on the
      // primary background.
      final @ColorInt int fabIcon = theme.onPrimaryColor();
      final @ColorInt int rippleRes = theme.rippleColor();

      ViewSupport.Api21.setBackgroundTintList(this, ColorLists.ofColor(primaryRes));
      setRippleColor(ColorLists.ofColor(rippleRes));
      setTextColor(fabIcon);
      setIconTint(ColorLists.ofColor(fabIcon));
    }

    FabPosition position;
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, Styleables.extendedFab);
      try {
        if (array.hasValue(0)) {
          position = (FabPosition) CollectionUtils.getOrNull(array.getInt(0, -1), FabPosition.entries);
        } else {
          position = FabPosition.SIDE;
        }
      } finally {
        // recycle in finally releases the TypedArray even if the lookup throws.
        array.recycle();
      }
    } else {
      position = FabPosition.SIDE;
    }

    if (position == null) {
      InsetsApplier.applyDefaultInsets(this);
    } else {
      switch (position) {
        case FAB:
          InsetTarget location = InsetTarget.FAB;
          // One dimension fills the first, third and fourth spacing values and zero the second.
          int fabMargin = context.getResources().getDimensionPixelSize(2131100272);
          InsetsApplier.applyInsets(this, location, new InsetSpacing(fabMargin, 0, fabMargin, fabMargin, 2));
          break;

        case SIDE:
          break;

        default:
          throw new UnmatchedBranchException();
      }
    }
  }
}
