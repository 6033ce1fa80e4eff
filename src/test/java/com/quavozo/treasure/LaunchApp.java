/*
 * Drives the app from its splash screen to the screen the splash forwards to, then renders that
 * screen to a PNG file. The looper is idled until the splash starts an activity, and the test
 * checks that the intent targets TreasureMainActivity. That activity is then built from the same
 * intent, and its window's decor view is drawn into an ARGB bitmap that is written to
 * target/start.png. Unlike the other tests, it never calls TestSupport.backend(), so nothing here
 * resets or starts the server.
 */
package com.quavozo.treasure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavozo.treasure.ui.SplashActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command's app side (start.sh, not part of `mvn test`): the app from its launcher
 * against the backend stand-in that start.sh runs by itself, up to the screen the splash leads to,
 * drawn into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash hands off only after its request ends, so the looper runs until an intent is
        // queued; peek leaves the intent queued for getNextStartedActivity below.
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(TreasureMainActivity.class.getName(), next.getComponent().getClassName());

        // Built from next so that any extras the splash set reach the main screen.
        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class, next).setup().get();
        View view = main.getWindow().getDecorView();
        // After setup() the decor view has been measured and laid out, so its size is nonzero; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
