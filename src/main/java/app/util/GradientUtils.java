package app.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

/**
 * Builds rectangle drawables whose alpha fades along one or two axes.
 */
public abstract class GradientUtils {
    private static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Create a gradient rectangle drawable
     * @param color the reference color which the gradient will be based on
     * @param weight the number of color stops in the gradient (at least 2)
     * @param gravity direction of gradient based on {@link Gravity}
     * @return a gradient drawable based on the params given
     */
    public static Drawable createGradientDrawable(int color, int weight, final int gravity) {
        // At least two stops, so colors.length - 1 is never zero in the division below.
        int steps = Math.max(weight, 2);
        final ShapeDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        final int[] colors = new int[steps];
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        for (int i = 0; i < colors.length; i++) {
            // Alpha follows s cubed. With 6 stops: 0, 0.008, 0.064, 0.216, 0.512 and 1 of the
            // colour's alpha.
            float s = i * 1f / (colors.length - 1);
            colors[i] = Color.argb((int) (alpha * clamp(0, 1, (float) Math.pow(s, 3))), red, green, blue);
        }
        final float x0, x1, y0, y1;
        // The last stop, at full alpha, sits on the edge named by gravity. TOP runs from the
        // bottom (transparent) to the top (opaque). An axis with no gravity gets equal start and
        // end points.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            default:
                x0 = x1 = 0;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
            default:
                y0 = y1 = 0;
        }
        // The factory rebuilds the gradient at the drawable's real pixel size on every resize.
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(
                        width * x0, height * y0, width * x1, height * y1,
                        colors, null, Shader.TileMode.CLAMP
                );
            }
        });

        return drawable;
    }
}
