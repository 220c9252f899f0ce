/*
 * Binds the daily_view_picture layout to its close, delete and share buttons and its ImageView;
 * inflate merges the layout's views into the passed parent. The parent becomes the root that
 * getRoot returns. bind checks the four ids in a fixed order and throws a NullPointerException
 * naming the first one missing, so a layout that lacks several views reports only one.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.feature.daily.R;

public final class DailyViewPictureBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final Button delete;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button share;

  private DailyViewPictureBinding(@NonNull View rootView, @NonNull Button close, @NonNull Button delete, @NonNull ImageView imageView, @NonNull Button share) {
    this.rootView = rootView;
    this.close = close;
    this.delete = delete;
    this.imageView = imageView;
    this.share = share;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyViewPictureBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The layout's root is a merge tag, so its views are added to parent, which becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The merge root requires attaching at once, and bind then searches the parent itself.
    inflater.inflate(R.layout.daily_view_picture, parent);
    return bind(parent);
  }

  @NonNull
  public static DailyViewPictureBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so breaking out leaves it at the view that could not be
    // found.
    missingId: {
      id = R.id.close;
      Button close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      // rootView is not cast, so any view type is accepted as root.
      return new DailyViewPictureBinding(rootView, close, delete, imageView, share);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
