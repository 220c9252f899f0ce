/*
 * Holds typed references to the delete and share buttons, the ImageView and the name and number
 * text views of the daily_adapter_item_daily_list layout, which has a LinearLayout root. inflate
 * creates the layout detached and passes it to bind. bind looks up the five children by id one
 * after another and builds the binding only if every one is found; otherwise it throws a
 * NullPointerException naming the first id that was absent.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.feature.daily.R;

public final class DailyAdapterItemDailyListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button delete;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  @NonNull
  public final Button share;

  /**
   * Only bind calls this, after each view was checked for null.
   */
  private DailyAdapterItemDailyListBinding(@NonNull LinearLayout rootView, @NonNull Button delete, @NonNull ImageView imageView, @NonNull TextView name, @NonNull TextView number, @NonNull Button share) {
    this.rootView = rootView;
    this.delete = delete;
    this.imageView = imageView;
    this.name = name;
    this.number = number;
    this.share = share;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyAdapterItemDailyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyAdapterItemDailyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed over only for the root's layout parameters; with attachToParent true
    // the addView below attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.daily_adapter_item_daily_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyAdapterItemDailyListBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the remaining lookups and leaves id at the view
    // that was null.
    missingId: {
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

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new DailyAdapterItemDailyListBinding((LinearLayout) rootView, delete, imageView, name, number, share);
    }
    // getResourceName turns that numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
