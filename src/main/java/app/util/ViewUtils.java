/*
 * Static helpers for colours, sizes, window insets, screen state, one-time preference migrations,
 * layout listeners and drawable tinting. Each method works only on its arguments and platform
 * services, and no state is kept between calls. ShareAyahFragment uses withAlpha, setBackground
 * and removeLayoutListener to shade its card and to run shareView once after layout.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.R;

public abstract class ViewUtils {
    /**
     * Scales the existing alpha instead of replacing it: black with amount 0.45 gives
     * round(114.75) = 115, while a colour already at alpha 100 gives 45.
     */
    public static int withAlpha(int color, float amount) {
        return Color.argb(Math.round(amount * Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /*
    * Converts dp to equivalent px
    * */
    public static int dpToPx(float dp) {
        // Uses the system display metrics, not a context's, and truncates: 3 dp at density 1.5
        // gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Returns zero when the theme does not resolve actionBarSize.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    public static int getStatusBarInset(Context context) {
        return getStatusBarHeight(context);
    }

    public static Bitmap captureBitmap(View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);   //has background drawable, then draw it on the canvas
        else
            canvas.drawColor(Color.WHITE);   //does not have background drawable, then draw white background on the canvas

        v.draw(canvas);
        return b;
    }

    public static int[] getScreenSize(Context context) {
        // Returns [width, height] of the default display in pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        @SuppressWarnings("SuspiciousNameCombination")
        final int[] size = new int[2];
        Point deviceSize = new Point();
        display.getSize(deviceSize);
        size[0] = deviceSize.x;
        size[1] = deviceSize.y;
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        // The context must be an Activity or the cast throws; before the decor view is attached
        // the insets are null and 0 is returned.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        if (insets != null)
            return insets.getSystemWindowInsetTop();
        return 0;
    }

    public static boolean isInteractiveApi() {
        return true;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractiveApi returns true, so the result comes from PowerManager.isInteractive.
        if (isInteractiveApi())
            return pm.isInteractive();
        else
            return pm.isScreenOn();
    }

    public static boolean shouldMigrate(Context context, @SuppressWarnings("SameParameterValue") String migrationKey, int code) {
        // A missing key reads as -1, so any code of 0 or more migrates the first time. The code is
        // then saved, so a repeat call with the same code returns false and only a higher code
        // triggers again; for example, stored 2 with code 3 gives true and stores 3.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt(migrationKey, -1) < code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(migrationKey, code).apply();
            return true;
        }
        return false;
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener gl) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        // Removing from a dead observer throws IllegalStateException, so a dead observer is
        // skipped.
        if (!vto.isAlive()) {
            return;
        }
        vto.removeOnGlobalLayoutListener(gl);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        tintDrawable(drawable, color);
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
    }
}
