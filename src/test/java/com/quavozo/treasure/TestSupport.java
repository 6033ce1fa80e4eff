/*
 * Helpers shared by the Robolectric tests. backend() and running() keep one test server per JVM,
 * recording it both in a static field and in the system properties. A test class loaded in another
 * sandbox has a null static field, so it finds the older server through the property and stops it
 * before starting its own on the same ports. idleUntil is the common wait: it advances the main
 * looper's clock and polls a condition. login copies an account out of the server's db into
 * MainData, and toastAfter pairs an action with a wait on ShadowToast.
 */
package com.quavozo.treasure;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavozo.treasure.api.impl.entity.User;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/**
 * Shared test helpers: the backend stand-in, idling the main looper, a logged-in user, and reading
 * what a screen shows.
 */
public final class TestSupport {

    /** A 16x16 PNG: a photo to upload, or a stored picture. */
    public static final String PNG_BASE64 =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPwmvCIJMQwqmFUw/DVAABy2bwQ2+4zMQAAAABJRU5ErkJggg==";

    /**
     * The running stand-in is kept in the system properties too: a test class run in another
     * Robolectric sandbox (another class loader) finds it there and stops it before taking the ports.
     */
    private static final String KEY_RUNNING = "treasure.backend.running";
    /**
     * Null until the first running() call in this class loader, and null again after
     * stopBackend().
     */
    private static Backend sBackend;

    private TestSupport() {
    }

    /** Starts the stand-in once on the treasure.server host and reloads its data. */
    public static synchronized Backend backend() {
        // reset() runs on every call, so each test gets freshly loaded data even when the running
        // server is reused.
        running().reset();
        return sBackend;
    }

    private static synchronized Backend running() {
        Object running = System.getProperties().get(KEY_RUNNING);
        // The two objects differ when another class loader started the server, and also when
        // stopBackend removed the property, so either case leads to a fresh start.
        if (sBackend == null || running != sBackend) {
            try {
                if (running != null) {
                    // The call goes through reflection because the object's class may come from
                    // another class loader, where a cast to this loader's Backend would fail.
                    running.getClass().getMethod("stop").invoke(running);
                }
                // The host is read from the treasure.server system property; any failure to stop
                // or start is rethrown unchecked, so callers need no throws clause.
                sBackend = Backend.start(System.getProperty("treasure.server"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(KEY_RUNNING, sBackend);
        }
        return sBackend;
    }

    /** Stops the stand-in; the next backend() starts it again. */
    public static synchronized void stopBackend() {
        if (sBackend != null) {
            sBackend.stop();
            // With the key gone, the next running() sees null, starts a new server and has nothing
            // to stop.
            System.getProperties().remove(KEY_RUNNING);
            sBackend = null;
        }
    }

    /** Runs the main looper (advancing its clock) until done is true; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, while idleFor advances only the looper's own clock, by
        // 100 ms per pass; the real limit bounds the wait for replies from server threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Delayed messages due within the next 100 ms of looper time run here, so posted
            // timers fire without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // A short real pause lets background network threads deliver their replies to the
                // looper before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when the condition stayed false for the whole 10 s.
        fail("condition not reached in time");
    }

    /** Stores the stand-in's account with this mobile and password as the login user, as login does. */
    public static void login(String mobile, String password) {
        Backend b = running();
        JsonObject found = null;
        // The server changes db on its own threads, so every read locks the same object.
        synchronized (b.db) {
            for (JsonElement e : b.db.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                // The loop does not break, so when several accounts match, the last one wins;
                // deepCopy gives a snapshot that later db changes cannot alter.
                if (mobile.equals(u.get("mobile").getAsString()) && password.equals(u.get("password").getAsString())) {
                    found = u.deepCopy();
                }
            }
        }
        assertNotNull("no account " + mobile, found);
        // Gson maps the account's JSON fields onto User fields of the same name.
        User user = new Gson().fromJson(found, User.class);
        ((MainData) MainData.getInstance()).getUserData().setLoginUser(user);
    }

    /** The text of the TextView id in root (a list row, say). */
    public static String text(View root, int id) {
        // The cast throws if the view is not a TextView, and findViewById returns null for an
        // absent id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A pull-to-refresh gesture on a swipe-refresh layout, far enough to refresh. */
    public static void pull(View swipe) {
        // All three events share downTime 0; y moves from 0 to 3000 pixels, well past a refresh
        // distance, and the gesture lifts at that point so the layout sees a finished pull.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        swipe.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 3000, 0));
        swipe.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 3000, 0));
    }

    /**
     * Sets the text directly, with no key events; text watchers on the view still fire.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The class name of the next activity that a started. */
    public static String started(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the activity started after it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs action and waits for the toast it shows, passing over the interim toasts named. */
    public static String toastAfter(Runnable action, String... interim) {
        // Cleared first so that a toast left over from an earlier step cannot end the wait.
        ShadowToast.reset();
        action.run();
        // The wait ends only on a toast that is not in interim; for example, with a loading toast
        // named in interim, the later result toast ends the wait but the loading toast does not.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && !Arrays.asList(interim).contains(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }
}
