// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double bearing;

    private CameraPosition(LatLng target, double zoom, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static class b_2 {
        private LatLng target = new LatLng(0, 0);
        private double zoom;
        private double bearing;

        public b_2 d(LatLng target) {
            this.target = target;
            return this;
        }

        public b_2 f(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public b_2 a(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition b() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
