/*
 * Binds the activity_daily_take_picture layout, whose root is the TakeDailyPictureView itself.
 * bind only checks and casts that root, so getRoot and takeDailyPictureView return the same
 * instance.
 */
package com.vanniktech.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vanniktech.daily.R;
import com.vanniktech.feature.daily.TakeDailyPictureView;

public final class ActivityDailyTakePictureBinding implements ViewBinding {
  @NonNull
  private final TakeDailyPictureView rootView;

  @NonNull
  public final TakeDailyPictureView takeDailyPictureView;

  private ActivityDailyTakePictureBinding(@NonNull TakeDailyPictureView rootView,
      @NonNull TakeDailyPictureView takeDailyPictureView) {
    this.rootView = rootView;
    this.takeDailyPictureView = takeDailyPictureView;
  }

  @Override
  @NonNull
  public TakeDailyPictureView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyTakePictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyTakePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build its layout params, while attaching waits for addView
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_daily_take_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyTakePictureBinding bind(@NonNull View rootView) {
    // With no child to look up, the only failure reported by name is a null root, given as the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here rather than a missing-view error.
    TakeDailyPictureView takeDailyPictureView = (TakeDailyPictureView) rootView;

    return new ActivityDailyTakePictureBinding((TakeDailyPictureView) rootView, takeDailyPictureView);
  }
}
