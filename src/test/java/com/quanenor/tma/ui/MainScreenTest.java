/*
 * Starts the app through Screens and checks the main screen's first state and a refused login. It
 * covers the map camera and pickup address after start-up, the drawer opened by the back button
 * with its order count, and that a wrong stored password keeps the start screen open and starts
 * nothing. The tests read private activity fields by reflection and wait with Screens.waitFor,
 * because map setup and geocoding finish after setup returns.
 */
package com.quanenor.tma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.quanenor.tma.Screens;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;
import com.quanenor.tma.ui.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void settle() {
        Screens.settle();
    }

    @Test
    public void startOpensTheMainScreen() {
        MainAdvancedActivity activity = Screens.mainScreen("500000001").get();
        // The map and the pickup symbol are private fields filled in after setup, so they are read
        // by reflection until both are non-null.
        Screens.waitFor(() -> ReflectionHelpers.getField(activity, "mapboxMap") != null
                && ReflectionHelpers.getField(activity, "addressFromSymbol") != null);
        MapboxMap map = ReflectionHelpers.getField(activity, "mapboxMap");
        CameraPosition camera = map.getCameraPosition();
        TextView from = activity.findViewById(R.id.address_from_tv);
        // Zoom 11 is expected while the pickup text is still empty and 17 once it is filled, so
        // the assertion holds whichever state geocoding has reached.
        assertEquals(from.length() == 0 ? 11 : 17, camera.zoom, 0); // the geocoded pickup zooms in

        assertEquals(50.0614, camera.target.getLatitude(), 1e-6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.address_block).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_layout).getVisibility());
        assertEquals(activity.getString(R.string.address_loading), from.getHint().toString());
        Screens.waitFor(() -> from.getText().toString().equals("Rynek Główny 1, Kraków"));

        // One order with status code 1 is put into the current orders before the drawer opens, so
        // the drawer's first row is expected to end with 1.
        App.getInstance().getCurrentOrders().put(new lib.taxi.core.client.http.model.OrderKey(1, 1), order(1));
        activity.findViewById(R.id.back_btn).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Screens.waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas); // the slide advances as it is drawn
            return drawer.isDrawerOpen(activity.findViewById(R.id.drawer));
        });
        assertTrue(((TextView) ((ViewGroup) activity.findViewById(R.id.drawer)).getChildAt(0))
                .getText().toString().endsWith("1"));
    }

    /**
     * Writes into order.status directly, so the Order constructor must already provide a non-null
     * status object.
     */
    private static lib.taxi.core.client.net.model.Order order(int status) {
        lib.taxi.core.client.net.model.Order order = new lib.taxi.core.client.net.model.Order();
        order.status.code = status;
        return order;
    }

    @Test
    public void refusedLoginStaysOnStart() {
        // The intent started by the first launch, with password first, is taken by nextStarted.
        // The second launch, with password other for the same number, must show a message
        // beginning with Wrong, stay unfinished and start nothing.
        Screens.storeCredentials("500000002", "first");
        Screens.launch();
        Screens.nextStarted();
        Screens.storeCredentials("500000002", "other");
        StartActivity start = Screens.launch().get();
        // The message is read as the first child of the start screen's content view.
        TextView message = (TextView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        Screens.waitFor(() -> message.getText().toString().startsWith("Wrong"));
        assertFalse(start.isFinishing());
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }
}
