// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;

import java.util.ArrayList;
import java.util.List;

// Symbol manager. The live symbols are public so a test can read them; the view draws them.
public class SymbolManager {
    public final List<Symbol> symbols = new ArrayList<>();

    private final MapView mapView;

    public SymbolManager(MapView mapView, MapboxMap map, Style style, String belowLayerId,
            GeoJsonOptions options) {
        this.mapView = mapView;
        mapView.addSymbolLayer(symbols);
    }

    /**
     * Ignored: every symbol is drawn, while the library hides colliding icons unless overlap is
     * allowed.
     */
    public void setIconAllowOverlap(boolean iconAllowOverlap) {
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(options);
        symbols.add(symbol);
        mapView.invalidate();
        return symbol;
    }

    public List<Symbol> create(List<SymbolOptions> optionsList) {
        List<Symbol> created = new ArrayList<>();
        for (SymbolOptions options : optionsList) {
            created.add(new Symbol(options));
        }
        symbols.addAll(created);
        mapView.invalidate();
        return created;
    }

    public void delete(List<Symbol> toDelete) {
        symbols.removeAll(toDelete);
        mapView.invalidate();
    }

    public void update(Symbol symbol) {
        mapView.invalidate();
    }
}
