// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

// A symbol. Its fields are public so a test (and the view that draws it) can read them.
public class Symbol {
    public LatLng position;
    public String icon;
    public float size;
    public float opacity;

    Symbol(SymbolOptions options) {
        position = options.position;
        icon = options.icon;
        size = options.size;
        opacity = options.opacity;
    }

    public void setLatLng(LatLng position) {
        this.position = position;
    }

    public void setIconOpacity(float opacity) {
        this.opacity = opacity;
    }
}
