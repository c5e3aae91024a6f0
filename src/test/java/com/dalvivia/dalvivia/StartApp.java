package com.dalvivia.dalvivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android would: the LAUNCHER activity, then each activity the app starts,
 * until it waits for the user. Prints each screen's texts and saves it under target/screens/. Not part of the test run:
 * `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        for (int n = 1; intent != null; n++) {
            // A launch intent may name only a category. It is resolved to a class so launch can
            // build it.
            if (intent.getComponent() == null) {
                intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            }
            Activity activity = launch(intent);
            // Calling next() before reading the screen idles the looper for up to three seconds,
            // so loading finishes first.
            intent = next();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getLocalClassName() + "\n" + texts(root));
            // This needs a laid-out decor view, and NATIVE graphics mode so that draw produces
            // real pixels.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + activity.getLocalClassName() + ".png")) {
                // PNG is lossless, so the quality argument is ignored.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The next activity the app starts, or null once it has started none for about three seconds. */
    private static Intent next() throws InterruptedException {
        // 150 rounds of 20 ms make about three seconds.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
