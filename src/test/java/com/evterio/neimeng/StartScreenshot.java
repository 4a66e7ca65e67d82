package com.evterio.neimeng;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the backend stand-in, launches MainActivity, lets the splash
 * run out and writes the screen to target/screenshot.png. Runs only with -Dneimeng.start=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        assumeTrue(Boolean.getBoolean("neimeng.start"));
        TestServer.get();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the splash counts down one second at a time; then the first tab's page arrives
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(i < 5 ? 1000 : 100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(a.findViewById(R.id.bottomBar).isShown());
        View screen = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
