/*
 * Holds the four views of the empty-state list item, found once so a view holder can set them
 * without searching again. inflate builds the layout unattached and hands its root to bind. bind
 * looks each child up by id in a fixed order and returns the binding only when all four exist;
 * otherwise it throws, naming the first id it could not find.
 */
package com.vanniktech.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vanniktech.feature.R;

public final class UiAdapterItemEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton emptyStateButton;

  @NonNull
  public final TextView emptyStateEmoji;

  @NonNull
  public final TextView emptyStateSubtitle;

  @NonNull
  public final TextView emptyStateTitle;

  private UiAdapterItemEmptyStateBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton emptyStateButton, @NonNull TextView emptyStateEmoji,
      @NonNull TextView emptyStateSubtitle, @NonNull TextView emptyStateTitle) {
    this.rootView = rootView;
    this.emptyStateButton = emptyStateButton;
    this.emptyStateEmoji = emptyStateEmoji;
    this.emptyStateSubtitle = emptyStateSubtitle;
    this.emptyStateTitle = emptyStateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiAdapterItemEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than parent, which bind
    // needs; attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_adapter_item_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiAdapterItemEmptyStateBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so after a break out of missingId it names the view that was
    // absent.
    int id;
    missingId: {
      id = R.id.emptyStateButton;
      MaterialButton emptyStateButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateButton == null) {
        break missingId;
      }

      id = R.id.emptyStateEmoji;
      TextView emptyStateEmoji = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateEmoji == null) {
        break missingId;
      }

      id = R.id.emptyStateSubtitle;
      TextView emptyStateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateSubtitle == null) {
        break missingId;
      }

      id = R.id.emptyStateTitle;
      TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateTitle == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast.
      return new UiAdapterItemEmptyStateBinding((LinearLayout) rootView, emptyStateButton,
          emptyStateEmoji, emptyStateSubtitle, emptyStateTitle);
    }
    // getResourceName gives the full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
