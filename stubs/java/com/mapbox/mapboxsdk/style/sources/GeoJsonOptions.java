// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {
    /**
     * Ignored; the library simplifies geometry by this tolerance.
     */
    public GeoJsonOptions withTolerance(float tolerance) {
        return this;
    }
}
