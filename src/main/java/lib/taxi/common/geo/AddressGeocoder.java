/*
 * Both lookups build a query string, append it to baseUrl and fetch it through OrdersApi.fetch.
 * The addresses array of the reply is then read into a list with Gson. The base URL is
 * concatenated with no separator added, so it has to end where "reverse" or "search" begins.
 */
package lib.taxi.common.geo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.model.Address;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * Turns points into addresses and text into addresses over the geocoding service at the given
 * base URL. Calls block: run them off the main thread. A failed call gives an empty list.
 */
public class AddressGeocoder {
    private final String baseUrl;

    public AddressGeocoder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<Address> getAddresses(double latitude, double longitude) {
        // Coordinates use Java's double text form, e.g. 48.5 and 2.25 give
        // "reverse?lat=48.5&lng=2.25".
        return fetch("reverse?lat=" + latitude + "&lng=" + longitude);
    }

    public List<Address> searchAddresses(String text) {
        try {
            // Form encoding turns spaces into "+", e.g. "Main St 5" becomes "Main+St+5"; Java
            // always supports UTF-8, so the catch is not reached in practice.
            return fetch("search?q=" + URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new ArrayList<>();
        }
    }

    private List<Address> fetch(String query) {
        ApiResponse response = OrdersApi.fetch(baseUrl + query, null);
        // A reply that succeeds but has no addresses field also gives an empty list.
        if (!response.isSuccess() || !response.data.has("addresses")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(response.data.get("addresses"), new TypeToken<ArrayList<Address>>() {}.getType());
    }
}
