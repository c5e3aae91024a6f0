package com.dalvivia.dalvivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Base of the app's tests: the stand-in shop server in-process, Config pointed at it, and a wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ShopServer server;

    @Before
    public void pointAtServer() throws Exception {
        // Started once on first use and shared by every test. The actual port is read back with
        // getPort.
        if (server == null) {
            server = ShopServer.start(0);
        }
        // Reset before each test so settings from one test do not carry into the next.
        server.minVersion = 1;
        server.newestVersion = 1;
        server.missingImage = null;
        // Config.SERVER_URL is static, so each test points it at the server's port again.
        Config.SERVER_URL = "http://localhost:" + server.getPort();
    }

    /** Idles the main looper while background replies arrive, until done or about 20 s have passed. */
    public static void waitUntil(BooleanSupplier done) {
        // At most 1000 rounds of idling plus a 20 ms sleep, about 20 s. Idling runs the
        // main-thread callbacks that deliver replies.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The array holds the first intent found, because each getNextStartedActivity call
        // consumes one.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, or getComponent returns null.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A field of an object, private or not. */
    public static Object field(Object object, String name) {
        try {
            // getDeclaredField sees only fields declared in the object's own class, not inherited
            // ones.
            Field f = object.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a Timer was cancelled: a cancelled one takes no more tasks and its thread ends. */
    public static boolean cancelled(Timer timer) {
        TimerTask probe = new TimerTask() {
            @Override
            public void run() {
            }
        };
        try {
            // The probe is scheduled a minute ahead so it never runs, then cancelled.
            timer.schedule(probe, 60000);
        } catch (IllegalStateException e) {
            return true;
        }
        probe.cancel();
        return false;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every shown text under a view, in order. */
    public static String texts(View view) {
        // Invisible and gone views add nothing, so the result matches what is shown.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too. Each text ends with a newline.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
