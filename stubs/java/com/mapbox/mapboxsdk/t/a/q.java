// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.geometry.LatLng;

// Symbol options.
public class q {
    LatLng position;
    String icon;
    float size = 1f;
    float opacity = 1f;

    public q f(LatLng position) {
        this.position = position;
        return this;
    }

    public q c(String icon) {
        this.icon = icon;
        return this;
    }

    public q e(float size) {
        this.size = size;
        return this;
    }

    public q d(float opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * The sort key is not used: symbols are drawn in the order they were created.
     */
    public q g(float sortKey) {
        return this;
    }
}
