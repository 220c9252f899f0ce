/*
 * An AppCompatImageView subclass that adds nothing beyond passing the context and XML attributes
 * to its superclass constructor.
 */
package com.vanniktech.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

@SuppressLint("AppCompatCustomView")
public final class ImageView extends AppCompatImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
