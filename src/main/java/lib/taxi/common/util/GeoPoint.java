/*
 * A mutable latitude and longitude pair that converts to the Mapbox LatLng the map needs.
 */
package lib.taxi.common.util;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
