/*
 * Helpers shared by the UI tests: one StandInServer per JVM, started on first use; a polling wait
 * that keeps both the main looper and background threads moving; and shortcuts that store
 * credentials, launch StartActivity and open the MainAdvancedActivity it starts. ready and tapMap
 * read private activity fields by reflection, so renaming those fields breaks the tests.
 */
package com.quanenor.tma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;
import com.quanenor.tma.ui.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.base.net.api.account.Credentials;
import standin.StandInServer;

/**
 * Runs the app as Android would, against the stand-in servers on this machine's loopback ports
 * that the app's settings name.
 */
public final class Screens {
    /**
     * Shared by every test in the JVM and never stopped here, so later tests reuse the instance
     * started by the first caller.
     */
    private static StandInServer server;

    public static synchronized StandInServer server() {
        // Being synchronized, this null check allows only one start even if several threads call
        // it. A failed start is rethrown as an AssertionError, so the test fails instead of
        // running without servers.
        if (server == null) {
            try {
                server = new StandInServer(18080, 18090, new File("stubs/server/data"));
                server.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds; background threads run meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is a fixed 15 seconds of wall-clock time; a condition that never holds ends
        // the test with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the paused main looper by 10 ms and runs whatever is due. The real
            // sleep gives threads outside the looper time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the work a test started finish while its App still holds the session: callbacks that
     * come later reach the next test's App, which has none.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition only turns true after one second, so the main looper keeps draining for
        // that whole second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void storeCredentials(String phone, String password) {
        Credentials credentials = new Credentials();
        credentials.phone = phone;
        credentials.password = password;
        // This must run before launch so that StartActivity finds the saved login.
        App.getInstance().saveCredentials(credentials);
    }

    public static ActivityController<StartActivity> launch() {
        server();
        // server() is called first so the servers are listening before StartActivity sends its
        // first request.
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the first non-null value is
        // kept in the array.
        waitFor(() -> (next[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in with the phone (a new user at its first login) and opens the main screen it starts.
     */
    public static ActivityController<MainAdvancedActivity> mainScreen(String phone) {
        storeCredentials(phone, "pw");
        launch();
        return Robolectric.buildActivity(MainAdvancedActivity.class, nextStarted()).setup();
    }

    /**
     * The main screen once its first pickup is geocoded and priced.
     */
    public static MainAdvancedActivity ready(String phone) {
        MainAdvancedActivity activity = mainScreen(phone).get();
        // All three must hold at once: the pickup text is present, the progress bar is not
        // visible, and the private marker field has been set.
        waitFor(() -> text(activity, R.id.address_from_tv).length() > 0
                && activity.findViewById(R.id.simulate_progress_bar).getVisibility() != View.VISIBLE
                && ReflectionHelpers.getField(activity, "addressFromSymbol") != null);
        return activity;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the map's camera to the point and taps the map there.
     */
    public static void tapMap(MainAdvancedActivity activity, double latitude, double longitude) {
        MapboxMap map = ReflectionHelpers.getField(activity, "mapboxMap");
        // The click carries no coordinates, so setting the camera target first is what places the
        // tap at this point.
        map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(17).build());
        activity.findViewById(R.id.mapbox_map_view).performClick();
    }
}
