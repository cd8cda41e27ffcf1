// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

// The map. Camera moves take effect at once; nothing is animated.
public class MapboxMap {
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    final List<OnMapClickListener> clickListeners = new ArrayList<>();
    Style style;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private CameraPosition camera = new CameraPosition.Builder().build();

    MapboxMap(MapView view) {
        this.view = view;
    }

    /**
     * The URL is never fetched: each style starts empty, with no layers or images, where the
     * library loads the named style.
     */
    public void setStyle(String styleUrl, final Style.OnStyleLoaded onLoaded) {
        final Style loaded = new Style();
        style = loaded;
        view.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoaded.onStyleLoaded(loaded);
                view.invalidate();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Long presses are not detected, so the listener is not kept.
     */
    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        setCameraPosition(update.position);
    }

    public void setCameraPosition(CameraPosition position) {
        camera = position;
        view.invalidate();
    }
}
