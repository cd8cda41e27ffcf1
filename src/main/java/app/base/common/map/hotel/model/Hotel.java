/*
 * Data holder for a named area: a polygon of points and the address suggestions offered inside it,
 * both lists starting empty.
 */
package app.base.common.map.hotel.model;

import java.util.ArrayList;
import java.util.List;

import lib.taxi.common.geo.filter.model.AddressSuggestion;
import lib.taxi.common.util.GeoPoint;

/**
 * A restricted service area: pickups inside its polygon are taken only at its suggestions.
 */
public class Hotel {
    public String name;
    public List<GeoPoint> polygon = new ArrayList<>();
    public List<AddressSuggestion> suggestions = new ArrayList<>();
}
