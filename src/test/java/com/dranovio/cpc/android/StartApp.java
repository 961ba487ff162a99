/*
 * Launches the app in Robolectric the way a device launcher would and records what its first
 * screen shows. It starts the server with an empty seed object and resolves the launch intent from
 * the package manager. It then builds that activity and drains the main looper. Finally it walks
 * the view tree printing every visible text and renders the decor view into a PNG. The fixed
 * qualifiers give the screen, and so the image, stable dimensions.
 */
package com.dranovio.cpc.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. Starts the API stand-in with its seed, points the app at it,
 * launches the activity the manifest marks LAUNCHER, prints the texts on screen and writes a PNG
 * of it to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void start() throws Exception {
        startServer("{}");
        System.out.println("API stand-in at " + server.baseUrl());

        // The activity class is read from the launch intent instead of being named, so whichever
        // activity the manifest marks as launcher is the one that runs.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs the tasks posted during setup, so the tree that is printed and drawn has
        // settled.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size; at 360x640dp and xhdpi (2x), a
        // full-screen decor gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order; a view that is not VISIBLE ends its whole
     * subtree, so text inside a hidden container is never printed. Empty text falls back to the
     * hint, so empty input fields still show their prompt; if both are empty, nothing is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
