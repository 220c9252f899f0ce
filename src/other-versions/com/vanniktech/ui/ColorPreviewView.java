/*
 * Draws a circle centered in the view to preview a color, filled with the preview color and ringed
 * with a 4-pixel outline. The outline takes the theme text color when the theme provider has
 * colors; otherwise it keeps the Paint default. The fill is set only through setColor_XxRhnUA.
 */
package com.vanniktech.ui;

import common.ColorExtensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import styling.ThemeProvider;

import theme.ThemeColors;

public final class ColorPreviewView extends View {
  public final Paint strokePaint;
  public final Paint fillPaint;
  public final RectF bounds;

  public ColorPreviewView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    // A stroke is centered on the circle's edge, so 2 of these 4 pixels lie outside the radius.
    paint.setStrokeWidth(4f);
    this.strokePaint = paint;

    final Paint fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint = fillPaint;

    this.bounds = new RectF();

    final ThemeColors colors = ThemeProvider.colorsOf(this);
    if (colors != null) {
      ColorExtensions.setPaintColor(strokePaint, colors.text());
    }
  }

  @Override public final void draw(final Canvas canvas) {
    super.draw(canvas);

    final RectF bounds = this.bounds;

    bounds.set(0f, 0f, getWidth(), getHeight());

    // Radius is a third of the height, e.g. a 90 px tall view gets radius 30 and a 60 px circle.
    // Width is not used, so a view narrower than two thirds of its height cuts the circle off at
    // the sides.
    final float radius = getHeight() / 3f;
    // The fill is drawn first so the outline stays visible on top of it.
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, strokePaint);
  }

  public final void setColor_XxRhnUA(@ColorInt final int color) {
    ColorExtensions.setPaintColor(fillPaint, color);
    // postInvalidate schedules a redraw and can be called from a thread other than the UI thread.
    postInvalidate();
  }
}
