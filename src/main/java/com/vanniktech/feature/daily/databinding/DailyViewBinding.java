/*
 * Binds the daily_view layout to its floating action button and RecyclerView; inflate merges that
 * layout straight into a given parent. The parent, not an inflated view, becomes the root, so
 * getRoot returns the container the caller passed in. bind finds both children by id and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.feature.daily.R;

public final class DailyViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final RecyclerView recyclerView;

  private DailyViewBinding(@NonNull View rootView, @NonNull ExtendedFloatingActionButton fab, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.fab = fab;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The layout's root is a merge tag, so its views are added to parent, which becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With no attach flag the inflater adds the views to parent, which a merge layout requires.
    inflater.inflate(R.layout.daily_view, parent);
    return bind(parent);
  }

  @NonNull
  public static DailyViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id set to that view, so a missing fab is reported before
    // recyclerView is tried.
    missingId: {
      id = R.id.fab;
      ExtendedFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DailyViewBinding(rootView, fab, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
