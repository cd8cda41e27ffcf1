// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.b_2;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.k;

import java.util.ArrayList;
import java.util.List;

// The map. Camera moves take effect at once; nothing is animated.
public class n {
    public interface o {
        boolean a(LatLng point);
    }

    public interface p {
        boolean b(LatLng point);
    }

    final List<o> clickListeners = new ArrayList<>();
    a0 style;

    private final MapView view;
    private final d0 uiSettings = new d0();
    private final k locationComponent = new k();
    private CameraPosition camera = new CameraPosition.b_2().b();

    n(MapView view) {
        this.view = view;
    }

    public void g0(String styleUrl, final a0.c_2 onLoaded) {
        final a0 loaded = new a0();
        style = loaded;
        view.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoaded.a(loaded);
                view.invalidate();
            }
        });
    }

    public d0 z() {
        return uiSettings;
    }

    public k q() {
        return locationComponent;
    }

    public void d(o listener) {
        clickListeners.add(listener);
    }

    /**
     * Long presses are not detected, so the listener is not kept.
     */
    public void e(p listener) {
    }

    public CameraPosition m() {
        return camera;
    }

    public void h(b_2 update, int durationMs) {
        Y(update.position);
    }

    public void Y(CameraPosition position) {
        camera = position;
        view.invalidate();
    }
}
