/*
 * Builds a fresh list of two sample areas on each call. Each area is a four-corner rectangle with
 * one or two address suggestions.
 */
package app.base.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.common.map.hotel.model.Hotel;
import lib.taxi.common.geo.filter.model.AddressSuggestion;
import lib.taxi.common.util.GeoPoint;

/**
 * Fixed restricted areas for tests, used when R.bool.restricted_polygons_test_data_enabled is set.
 */
public class HotelTestData {

    public static List<Hotel> getTestHotels() {
        List<Hotel> hotels = new ArrayList<>();
        hotels.add(hotel("Airport",
                new double[] {50.0700, 19.7700, 50.0850, 19.7700, 50.0850, 19.8000, 50.0700, 19.8000},
                new AddressSuggestion("Balice", "Kapitana Mieczysława Medweckiego", "1", 50.0770, 19.7881),
                new AddressSuggestion("Balice", "Kapitana Mieczysława Medweckiego", "1A", 50.0765, 19.7870)));
        hotels.add(hotel("Main Station",
                new double[] {50.0660, 19.9440, 50.0690, 19.9440, 50.0690, 19.9500, 50.0660, 19.9500},
                new AddressSuggestion("Kraków", "Pawia", "5A", 50.0677, 19.9459)));
        return hotels;
    }

    /**
     * corners holds latitude and longitude pairs in turn, so its length must be even: {a, b, c, d}
     * gives the points (a, b) and (c, d) in that order.
     */
    private static Hotel hotel(String name, double[] corners, AddressSuggestion... suggestions) {
        Hotel hotel = new Hotel();
        hotel.name = name;
        for (int i = 0; i < corners.length; i += 2) {
            hotel.polygon.add(new GeoPoint(corners[i], corners[i + 1]));
        }
        // Suggestions keep the order in which they were passed in.
        hotel.suggestions.addAll(Arrays.asList(suggestions));
        return hotel;
    }
}
