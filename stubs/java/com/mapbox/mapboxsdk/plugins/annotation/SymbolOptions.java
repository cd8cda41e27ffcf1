// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

// Symbol options.
public class SymbolOptions {
    LatLng position;
    String icon;
    float size = 1f;
    float opacity = 1f;

    public SymbolOptions withLatLng(LatLng position) {
        this.position = position;
        return this;
    }

    public SymbolOptions withIconImage(String icon) {
        this.icon = icon;
        return this;
    }

    public SymbolOptions withIconSize(float size) {
        this.size = size;
        return this;
    }

    public SymbolOptions withIconOpacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * The sort key is not used: symbols are drawn in the order they were created.
     */
    public SymbolOptions withSymbolSortKey(float sortKey) {
        return this;
    }
}
