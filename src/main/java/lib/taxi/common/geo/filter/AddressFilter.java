/*
 * isAllowed checks the address against each service area's polygon in list order, and the first
 * area that contains it rejects it. It also remembers that area's suggestions for getSuggestions.
 * Every call resets them, so getSuggestions reflects only the latest isAllowed call and gives null
 * after an allowed address.
 */
package lib.taxi.common.geo.filter;

import java.util.ArrayList;
import java.util.List;

import app.base.common.map.hotel.model.Hotel;
import lib.taxi.common.geo.filter.model.AddressSuggestion;
import lib.taxi.common.util.GeoPoint;
import lib.taxi.core.client.http.model.Address;

/**
 * Keeps pickups out of restricted areas: inside one, only its suggestions are allowed.
 */
public class AddressFilter {
    private List<Hotel> serviceAreas = new ArrayList<>();
    private List<AddressSuggestion> suggestions = null;

    public void setServiceAreas(List<Hotel> serviceAreas) {
        // Keeps the given list itself; a null list would make isAllowed throw.
        this.serviceAreas = serviceAreas;
    }

    /**
     * False when the address lies inside a restricted area; getSuggestions then gives that
     * area's suggestions.
     */
    public boolean isAllowed(Address address) {
        suggestions = null;
        for (Hotel area : serviceAreas) {
            // The first containing area wins when areas overlap.
            if (contains(area.polygon, address.latitude, address.longitude)) {
                suggestions = area.suggestions;
                return false;
            }
        }
        return true;
    }

    public List<AddressSuggestion> getSuggestions() {
        return suggestions;
    }

    /**
     * Ray casting: a point is inside when a ray from it crosses the edges an odd number of times.
     */
    private static boolean contains(List<GeoPoint> polygon, double latitude, double longitude) {
        boolean inside = false;
        // j trails i by one vertex and starts at the last one, so the closing edge from the last
        // point back to the first is tested too; an empty polygon contains nothing.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            GeoPoint a = polygon.get(i);
            GeoPoint b = polygon.get(j);
            // Only edges that straddle the point's latitude count, so b.latitude equals a.latitude
            // never reaches the division. The crossing longitude is then compared, e.g. with
            // square corners (0,0), (0,10), (10,10), (10,0) and the point (5,5), only the edge at
            // longitude 10 is crossed, which gives inside.
            if ((a.latitude > latitude) != (b.latitude > latitude)
                    && longitude < (b.longitude - a.longitude) * (latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
