package com.vanniktech.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import compat.CompatImageView;

/**
 * Silences the lint check on custom subclasses of platform widgets. This class adds no behavior.
 */
@SuppressLint("AppCompatCustomView")
public final class ImageView extends CompatImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
