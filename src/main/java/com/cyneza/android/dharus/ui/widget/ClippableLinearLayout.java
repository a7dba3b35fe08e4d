/*
 * A LinearLayout that can limit its own drawing to a rectangle: draw applies the stored clip
 * rectangle to the canvas, if one is set, before normal drawing. The clip bounds getter and setter
 * pass straight through to the platform View versions.
 */
package com.cyneza.android.dharus.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ClippableLinearLayout extends LinearLayout {
  private Rect clipBounds;

  public ClippableLinearLayout(Context context) {
    super(context);
  }

  public ClippableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClippableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The canvas is clipped before super.draw so the background and every child are both limited to
   * the rectangle; with no rectangle, drawing is unchanged.
   */
  @Override public void draw(Canvas canvas) {
    if (clipBounds != null) {
      canvas.clipRect(clipBounds);
    }
    super.draw(canvas);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public Rect getClipBounds() {
    return super.getClipBounds();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public void setClipBounds(Rect clipBounds) {
    super.setClipBounds(clipBounds);
  }
}
