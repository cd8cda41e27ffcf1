/*
 * Sends JSON to the customer HTTP API and returns an ApiResponse. updateOrder builds its body on
 * top of credentials, request puts the configured base address in front of a path, and fetch
 * performs the blocking exchange. fetch never throws; an error leaves the response's code at 0 or
 * its data empty, and isSuccess then rejects it.
 */
package lib.taxi.core.client.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.base.net.api.account.user.UserData;
import lib.taxi.core.client.http.model.Address;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * The customer's side of the HTTP API, at the address that R.string.api_url names. Calls block:
 * run them off the main thread.
 */
public class OrdersApi {
    private final UserData customer;
    private final String token;

    public OrdersApi(UserData customer, String token) {
        this.customer = customer;
        this.token = token;
    }

    /**
     * Reports an order to the API: action 1 adds it to the customer's orders, 2 removes it.
     */
    public ApiResponse updateOrder(OrderKey key, int action, Address from, Address to, Date pickupDate, Date orderDate) {
        Gson gson = new Gson();
        JsonObject body = credentials(customer, token);
        body.addProperty("orderId", key.orderId);
        body.addProperty("license", key.license);
        body.addProperty("action", action);
        // Gson serializes the Address's instance fields and skips its static CREATOR.
        body.add("from", gson.toJsonTree(from));
        body.add("to", gson.toJsonTree(to));
        // A missing date is sent as 0 rather than left out, so the body always carries both
        // fields.
        body.addProperty("pickupDate", pickupDate != null ? pickupDate.getTime() : 0);
        body.addProperty("orderDate", orderDate != null ? orderDate.getTime() : 0);
        return request("orders/update", body);
    }

    /**
     * Every authenticated body starts here; callers add their own properties to the returned
     * object.
     */
    public static JsonObject credentials(UserData customer, String token) {
        JsonObject body = new JsonObject();
        body.addProperty("customerId", customer.id);
        body.addProperty("token", token);
        return body;
    }

    /**
     * GET when body is null, else POST of the body. A failed connection gives code 0.
     */
    public static ApiResponse request(String path, JsonObject body) {
        // The path is appended verbatim, so callers may include a query string, as the ticket and
        // voucher lookups do.
        return fetch(App.getInstance().getString(R.string.api_url) + path, body);
    }

    public static ApiResponse fetch(String address, JsonObject body) {
        ApiResponse response = new ApiResponse();
        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // The body has to be written before getResponseCode, because that call sends the
            // request and nothing can be added afterwards.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            response.code = connection.getResponseCode();
            // Codes of 400 and above carry their JSON in the error stream, which may be null when
            // the server sent no body.
            InputStream in = response.code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    response.data = JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
        } catch (Exception e) {
            // Any failure, including a body that cannot be parsed or is not a JSON object, is
            // logged and the partly filled response is returned; a code already read stays set
            // while data stays empty.
            Log.e("OrdersApi", "request " + address + " failed: " + e);
        }
        return response;
    }
}
