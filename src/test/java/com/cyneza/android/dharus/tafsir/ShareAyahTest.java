/*
 * Opens the main activity with native graphics, waits for the ayah card, clicks its share button
 * and lets the dialog's delayed rendering and the save run. It then checks that a chooser wrapping
 * ACTION_SEND was started with a content URI from the app's file provider, and that this URI
 * points at the one PNG written to the cache's shared folder. The PNG's header is decoded to
 * confirm it is an image with a non-zero size.
 */
package com.cyneza.android.dharus.tafsir;

import static com.cyneza.android.dharus.tafsir.DailyAyahTest.runUntil;
import static com.cyneza.android.dharus.tafsir.DailyAyahTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Job 7: the ayah card's share button renders the ayah to a PNG and offers it in a share chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAyahTest {
    @Test
    public void shareButtonWritesAPngAndOffersItThroughTheFileProvider() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the card shows a source, so there is an ayah to render and share.
        runUntil(() -> text(activity, R.id.ayah_source_text_view).length() > 0);

        activity.findViewById(R.id.share_btn).performClick();
        ShadowLooper.idleMainLooper(); // shows the dialog
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // which renders its content after a second
        // then saves the bitmap in an AsyncTask and starts the chooser
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // getNextStartedActivity pops the chooser that peekNextStartedActivity only looked at.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.cyneza.android.dharus.fileprovider", uri.getAuthority());

        // Exactly one file is expected in the shared cache folder, and it must be the one the URI
        // names.
        File[] pngs = new File(activity.getCacheDir(), "shared").listFiles();
        assertEquals(1, pngs.length);
        assertTrue(pngs[0].getName().endsWith(".png"));
        assertEquals("/shared/" + pngs[0].getName(), uri.getPath()); // filepaths' cache-path "shared"
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, filling outMimeType, outWidth and outHeight
        // without building a bitmap.
        options.inJustDecodeBounds = true;
        byte[] png = Files.readAllBytes(pngs[0].toPath());
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        assertEquals("image/png", options.outMimeType);
        assertTrue(options.outWidth > 0 && options.outHeight > 0);
    }
}
