/*
 * Binds the activity_daily_main layout and exposes its banner, daily list, extended floating
 * action button and toolbar as typed fields. The inflate overloads create the tree and delegate to
 * bind. bind looks up the four children by id, builds the holder once, and names the first absent
 * view in its exception.
 */
package com.vanniktech.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.vanniktech.daily.R;
import com.vanniktech.feature.ads.BannerView;
import com.vanniktech.feature.daily.DailyListView;

public final class ActivityDailyMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final DailyListView dailyListView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDailyMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerView bannerView, @NonNull DailyListView dailyListView,
      @NonNull ExtendedFloatingActionButton fab, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.dailyListView = dailyListView;
    this.fab = fab;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, and the root is attached by addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_daily_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order bannerView, dailyListView, fab, toolbar, and id is updated before
    // each one. Breaking out therefore leaves id at the first view not found, and later ids are
    // never checked.
    missingId: {
      id = R.id.bannerView;
      BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.dailyListView;
      DailyListView dailyListView = ViewBindings.findChildViewById(rootView, id);
      if (dailyListView == null) {
        break missingId;
      }

      id = R.id.fab;
      ExtendedFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown here.
      return new ActivityDailyMainBinding((ConstraintLayout) rootView, bannerView, dailyListView,
          fab, toolbar);
    }
    // getResourceName renders the id as a readable name, such as one ending in id/fab, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
