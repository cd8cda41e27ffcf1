// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Holds no tilt in this stub, unlike Mapbox's CameraPosition, which also carries the camera's
 * tilt.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double bearing;

    private CameraPosition(LatLng target, double zoom, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static class Builder {
        private LatLng target = new LatLng(0, 0);
        private double zoom;
        private double bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
