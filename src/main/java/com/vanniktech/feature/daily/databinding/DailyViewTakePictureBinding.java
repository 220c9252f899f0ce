/*
 * Gives typed access to the eight child views of the daily_view_take_picture layout. inflate adds
 * the layout's views into the given parent and then hands that parent to bind, so the parent is
 * both their container and the binding's root. bind looks each view up by id in a fixed order and
 * builds the binding only when all eight are found. Otherwise it turns the first missing id into
 * its resource name and reports it in a NullPointerException. The binding holds nothing but these
 * final references.
 */
package com.vanniktech.feature.daily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.feature.daily.R;

/**
 * Holds the views of daily_view_take_picture, whose root is a merge tag: the views are inflated
 * straight into the given parent, which becomes the binding's root.
 */
public final class DailyViewTakePictureBinding implements ViewBinding {
  /**
   * The view the lookups ran against; for a binding made by inflate this is the caller's parent,
   * not a view of the layout itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageView takePicture;

  @NonNull
  public final TextView timer10;

  @NonNull
  public final TextView timer3;

  @NonNull
  public final TextView timerTextView;

  @NonNull
  public final Button toggleCamera;

  @NonNull
  public final ImageView torch;

  /**
   * Private, so a binding is only made by bind, after every view has been found.
   */
  private DailyViewTakePictureBinding(@NonNull View rootView, @NonNull ImageView imageView,
      @NonNull PreviewView previewView, @NonNull ImageView takePicture, @NonNull TextView timer10,
      @NonNull TextView timer3, @NonNull TextView timerTextView, @NonNull Button toggleCamera,
      @NonNull ImageView torch) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.previewView = previewView;
    this.takePicture = takePicture;
    this.timer10 = timer10;
    this.timer3 = timer3;
    this.timerTextView = timerTextView;
    this.toggleCamera = toggleCamera;
    this.torch = torch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyViewTakePictureBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout can only be inflated into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a merge root the views are attached to parent and nothing else could serve as the root,
    // which is why parent is what gets bound.
    inflater.inflate(R.layout.daily_view_take_picture, parent);
    return bind(parent);
  }

  @NonNull
  public static DailyViewTakePictureBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the view that was
    // not found, so the code after the block can name it. Views are checked in this order, so with
    // several missing only the first one is reported.
    missingId: {
      id = R.id.imageView;
      // Gives null when no view under rootView carries this id, which ends the lookups.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.takePicture;
      ImageView takePicture = ViewBindings.findChildViewById(rootView, id);
      if (takePicture == null) {
        break missingId;
      }

      id = R.id.timer10;
      TextView timer10 = ViewBindings.findChildViewById(rootView, id);
      if (timer10 == null) {
        break missingId;
      }

      id = R.id.timer3;
      TextView timer3 = ViewBindings.findChildViewById(rootView, id);
      if (timer3 == null) {
        break missingId;
      }

      id = R.id.timerTextView;
      TextView timerTextView = ViewBindings.findChildViewById(rootView, id);
      if (timerTextView == null) {
        break missingId;
      }

      id = R.id.toggleCamera;
      Button toggleCamera = ViewBindings.findChildViewById(rootView, id);
      if (toggleCamera == null) {
        break missingId;
      }

      id = R.id.torch;
      ImageView torch = ViewBindings.findChildViewById(rootView, id);
      if (torch == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new DailyViewTakePictureBinding(rootView, imageView, previewView, takePicture,
          timer10, timer3, timerTextView, toggleCamera, torch);
    }
    // Turns the numeric id into a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
