package com.daltaTix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the Android host's part only. It launches MainActivity as the launcher does,
 * keeps the main looper going a few seconds and saves a picture of the screen to target/start.png.
 * Run with: mvn -q test -Dtest=Start (it stays out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Every data source gets a 100 ms length and no preparation delay, so the shadow player
        // can prepare any sound played at start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time, for start-up work and timers to run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        // A fixed 720x1280, so the picture has the same size whatever screen the runner sets.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }
}
