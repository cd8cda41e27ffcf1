// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.a0;

import java.util.ArrayList;
import java.util.List;

// Symbol manager. The live symbols are public so a test can read them; the view draws them.
public class p {
    public final List<n> symbols = new ArrayList<>();

    private final MapView mapView;

    public p(MapView mapView, com.mapbox.mapboxsdk.maps.n map, a0 style, String belowLayerId,
            com.mapbox.mapboxsdk.style.sources.a options) {
        this.mapView = mapView;
        mapView.addSymbolLayer(symbols);
    }

    public void v(boolean iconAllowOverlap) {
    }

    public n f(q options) {
        n symbol = new n(options);
        symbols.add(symbol);
        mapView.invalidate();
        return symbol;
    }

    public List<n> g(List<q> optionsList) {
        List<n> created = new ArrayList<>();
        for (q options : optionsList) {
            created.add(new n(options));
        }
        symbols.addAll(created);
        mapView.invalidate();
        return created;
    }

    public void i(List<n> toDelete) {
        symbols.removeAll(toDelete);
        mapView.invalidate();
    }

    public void t(n symbol) {
        mapView.invalidate();
    }
}
