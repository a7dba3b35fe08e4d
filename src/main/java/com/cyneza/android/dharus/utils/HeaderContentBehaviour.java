package com.cyneza.android.dharus.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.ViewUtils;

import com.cyneza.android.dharus.ui.widget.ClippableLinearLayout;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the header content and moves it up under the toolbar as the AppBarLayout collapses,
 * clipping it at the app bar's bottom edge.
 */
public class HeaderContentBehaviour
    extends CoordinatorLayout.Behavior<ClippableLinearLayout> {
  private int statusBarHeight, actionBarHeight, scrollRange;
  private Rect clipRect;
  private DecelerateInterpolator interpolator;

  public HeaderContentBehaviour() {
    initInterpolator();
  }

  public HeaderContentBehaviour(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInterpolator();
  }

  /**
   * Each size is computed on the first call that yields a non-zero value and is then kept.
   * clipRect is created once, and afterwards only its bottom changes.
   */
  private void updateDimensions(ClippableLinearLayout child, View dependency) {
    if (statusBarHeight == 0) {
      statusBarHeight = ViewUtils.getStatusBarInset(dependency.getContext());
    }
    if (actionBarHeight == 0) {
      actionBarHeight = ViewUtils.getActionBarHeight(dependency.getContext());
    }
    if (scrollRange == 0) {
      scrollRange = Math.abs(dependency.getHeight() - statusBarHeight - actionBarHeight);
    }
    if (clipRect == null) {
      clipRect = new Rect(0, 0, child.getWidth(), child.getHeight());
    }
  }

  private void initInterpolator() {
    interpolator = new DecelerateInterpolator();
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent,
      ClippableLinearLayout child,
      View dependency) {
    return dependency instanceof AppBarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent,
                                        ClippableLinearLayout child,
                                        View dependency) {
    // On the first layout pass the values are going to be zero
    updateDimensions(child, dependency);
    // Move as far up as possible. The amount of space available is equal to the offset
    // plus the gap between top of child and top of the screen. The gap is equal to the status
    // bar height and the tool bar height. The offset is equal to the scrollRange minus the
    // bottom of the app bar.
    // For convenience, we'll use dependency.getY() as it is -ve and the max offset is given by
    // the scroll range
    float progress = Math.abs(dependency.getY() / scrollRange);
    // Decelerated fade: at progress 0.5 the alpha is 1 - 0.5² = 0.75.
    child.setAlpha(interpolator.getInterpolation(1- progress));
    // Example with status 24, action 56, scrollRange 200, child height 80 and 24dp = 24px:
    // expanded y = 80 + 100 - 40 - 24 = 116; collapsed y = 80, right under the toolbar. The
    // divisions by 2 are integer divisions.
    float y = statusBarHeight + actionBarHeight + (scrollRange / 2) -
        ((child.getHeight() / 2) * (1 - progress)) -
        (ViewUtils.dpToPx(24.0F) *  (1 - progress)) -
        ((scrollRange / 2) * progress);
    child.setY(y);
    // The bottom is kept between 1 and the child height, hiding whatever lies below the app bar's
    // bottom edge.
    clipRect.bottom = Math.min(child.getHeight(), Math.max(1,
        Math.round(dependency.getBottom() - child.getY())));
    child.setClipBounds(clipRect);
    return true;
  }
}
