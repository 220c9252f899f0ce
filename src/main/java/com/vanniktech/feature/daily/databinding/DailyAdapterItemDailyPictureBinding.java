/*
 * Binds the daily_adapter_item_daily_picture layout, whose root is a single ImageView, so there is
 * no id lookup and no view can be missing. inflate creates it without attaching it and then hands
 * it to bind.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vanniktech.feature.daily.R;

public final class DailyAdapterItemDailyPictureBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView imageView;

  private DailyAdapterItemDailyPictureBinding(@NonNull ImageView rootView,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyAdapterItemDailyPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyAdapterItemDailyPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters at this point; with attachToParent true the view
    // is added to it just after.
    View root = inflater.inflate(R.layout.daily_adapter_item_daily_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyAdapterItemDailyPictureBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException naming rootView, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root is the image view itself, so both fields hold the same object.
    ImageView imageView = (ImageView) rootView;

    // A root of any other view type throws ClassCastException, already at the first cast above.
    return new DailyAdapterItemDailyPictureBinding((ImageView) rootView, imageView);
  }
}
