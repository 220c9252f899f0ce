/*
 * Wraps the activity_daily layout so callers reach its banner, daily and toolbar views through
 * typed fields instead of repeated id lookups. Both inflate overloads build the view tree and pass
 * it to bind, which resolves each child once and returns the holder. bind also works on a tree
 * inflated elsewhere.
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
import com.vanniktech.daily.R;
import com.vanniktech.feature.ads.BannerView;
import com.vanniktech.feature.daily.DailyView;

public final class ActivityDailyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final DailyView dailyView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDailyBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerView bannerView, @NonNull DailyView dailyView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.dailyView = dailyView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater, and the root is attached by addView
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_daily, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the first missing id, checked in
    // the order bannerView, dailyView, toolbar.
    missingId: {
      id = R.id.bannerView;
      BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.dailyView;
      DailyView dailyView = ViewBindings.findChildViewById(rootView, id);
      if (dailyView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException instead of
      // the missing-view message.
      return new ActivityDailyBinding((ConstraintLayout) rootView, bannerView, dailyView, toolbar);
    }
    // The numeric id becomes its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
