/*
 * data starts as an empty object, so it is never null even after a failed connection.
 */
package lib.taxi.core.client.http.response;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

/**
 * The HTTP API's answer: its status code and JSON body.
 */
public class ApiResponse {
    public int code;
    public JsonObject data = new JsonObject();

    public boolean isSuccess() {
        // Needs HTTP 200, plus a true success flag when the body has one; the code 0 of a failed
        // connection fails.
        return code == HttpURLConnection.HTTP_OK && (!data.has("success") || data.get("success").getAsBoolean());
    }
}
