// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.camera;

// A camera update; the position is public so the map stand-in can read it.
public class b_2 {
    public final CameraPosition position;

    private b_2(CameraPosition position) {
        this.position = position;
    }

    public static b_2 b(CameraPosition position) {
        return new b_2(position);
    }
}
