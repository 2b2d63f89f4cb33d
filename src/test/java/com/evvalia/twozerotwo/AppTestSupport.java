package com.evvalia.twozerotwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Test helper: starts the stand-in server at the address of the app's own setting, and lets the main
 * looper run the way Android's would while network answers arrive.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server with empty state on the port of R.string.server_url. */
    public static void startServer() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // A test of another sandbox (another class loader, e.g. another graphics mode) may have left its own
        // copy of the server on the port: stop that one first.
        Object previous = System.getProperties().get("standin.server.stop");
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        StandInServer.start(URI.create(url).getPort());
        System.getProperties().put("standin.server.stop", (Runnable) StandInServer::stop);
    }

    /** Runs the main looper until the condition holds, waiting for background answers; fails after 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting up to the given time for it; null when none came. */
    public static Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent[] next = new Intent[1];
        try {
            idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || System.currentTimeMillis() > end);
        } catch (AssertionError e) {
            return null;
        }
        return next[0];
    }

    /** Lets pending background work and main-looper tasks settle for a short while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The activity's window drawn into a bitmap (real pixels under the NATIVE graphics mode). */
    public static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of every shown TextView in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
