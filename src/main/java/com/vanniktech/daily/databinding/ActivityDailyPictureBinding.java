/*
 * Binds the activity_daily_picture layout, whose root view is itself the DailyPictureView. No
 * child lookups are needed, so getRoot and dailyPictureView return the same object.
 */
package com.vanniktech.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vanniktech.daily.R;
import com.vanniktech.feature.daily.DailyPictureView;

public final class ActivityDailyPictureBinding implements ViewBinding {
  @NonNull
  private final DailyPictureView rootView;

  @NonNull
  public final DailyPictureView dailyPictureView;

  private ActivityDailyPictureBinding(@NonNull DailyPictureView rootView,
      @NonNull DailyPictureView dailyPictureView) {
    this.rootView = rootView;
    this.dailyPictureView = dailyPictureView;
  }

  @Override
  @NonNull
  public DailyPictureView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and the root is attached by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_daily_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyPictureBinding bind(@NonNull View rootView) {
    // With no ids to search, the only failure reported by name is a null root, given as the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any other view type fails this cast with ClassCastException.
    DailyPictureView dailyPictureView = (DailyPictureView) rootView;

    return new ActivityDailyPictureBinding((DailyPictureView) rootView, dailyPictureView);
  }
}
