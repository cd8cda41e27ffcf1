package lib.taxi.core.client.http.response;

import com.google.gson.JsonObject;

/**
 * The HTTP API's answer: its status code and JSON body.
 */
public class ApiResponse {
    public int code;
    public JsonObject data = new JsonObject();

    public boolean isSuccess() {
        return code == 200 && (!data.has("success") || data.get("success").getAsBoolean());
    }
}
