/*
 * Holds typed references to the views of the daily_adapter_item_daily layout, whose root is a
 * LinearLayout. inflate creates the layout and hands it to bind, which looks up each required
 * child by id and builds the binding only when all five are found. The root itself also serves as
 * the container field, so container and getRoot return the same object.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.feature.daily.R;

public final class DailyAdapterItemDailyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button camera;

  @NonNull
  public final TextView footer;

  @NonNull
  public final Button gallery;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView recyclerView;

  private DailyAdapterItemDailyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull Button camera, @NonNull TextView footer, @NonNull Button gallery, @NonNull TextView name, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.container = container;
    this.camera = camera;
    this.footer = footer;
    this.gallery = gallery;
    this.name = name;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyAdapterItemDailyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyAdapterItemDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for the root's layout parameters; attaching happens separately
    // just after, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.daily_adapter_item_daily, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyAdapterItemDailyBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before its test, so a break leaves id at the first view that was not
    // found and the checks after it are skipped.
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails here rather than
      // being reported as a missing id.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.camera;
      Button camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.gallery;
      Button gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new DailyAdapterItemDailyBinding((LinearLayout) rootView, container, camera, footer, gallery, name, recyclerView);
    }
    // getResourceName gives the full package:type/entry name of that id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
