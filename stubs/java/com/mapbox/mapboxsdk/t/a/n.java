// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.geometry.LatLng;

// A symbol. Its fields are public so a test (and the view that draws it) can read them.
public class n {
    public LatLng position;
    public String icon;
    public float size;
    public float opacity;

    n(q options) {
        position = options.position;
        icon = options.icon;
        size = options.size;
        opacity = options.opacity;
    }

    public void l(LatLng position) {
        this.position = position;
    }

    public void k(float opacity) {
        this.opacity = opacity;
    }
}
