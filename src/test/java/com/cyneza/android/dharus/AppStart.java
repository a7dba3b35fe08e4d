package com.cyneza.android.dharus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyneza.android.dharus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Launches MainActivity with the launcher intent under Robolectric,
 * runs the services the app started and the main looper as the system would, prints the texts shown
 * on the screen and writes target/screenshot.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // are shown and can be drawn.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup().visible();
        // Under Robolectric, services the activity started and posts to the main looper only run
        // when the test drives them.
        runStartedServices(app);
        ShadowLooper.idleMainLooper();

        View root = controller.get().getWindow().getDecorView();
        // 360dp by 640dp at xxhdpi (3x) gives 1080 by 1920 pixels. Keep these in step with the
        // Config qualifiers.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        printTexts(root);

        // The bitmap gets real pixels only because the class runs in GraphicsMode NATIVE.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Under Maven that is the project root,
        // where target already exists.
        File out = new File("target/screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Runs each service the app started, as the system would, then tells the connections bound
     * to them that they are gone, as the system does when a service stops.
     */
    private static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getExtras() == null) {
                continue; // recorded by bindService: a binding, not a start
            }
            // A started service that is not an IntentService makes asSubclass throw
            // ClassCastException.
            Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        }
        // Lets the work the services posted to the main thread run before the connections are
        // dropped.
        ShadowLooper.idleMainLooper();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // The component name is passed as null, so these callbacks must not depend on it.
            connection.onServiceDisconnected(null);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
