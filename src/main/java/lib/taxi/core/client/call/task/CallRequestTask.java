/*
 * Posts the phone, contact id and type once in the background, then reports on the main thread
 * whether the API accepted the request.
 */
package lib.taxi.core.client.call.task;

import android.os.AsyncTask;

import com.google.gson.JsonObject;

import lib.taxi.core.client.http.OrdersApi;

/**
 * Tells the API that the customer is about to call a catalog contact.
 */
public class CallRequestTask extends AsyncTask<Void, Void, Boolean> {
    public interface Listener {
        void onResult(boolean success);
    }

    private final JsonObject body = new JsonObject();
    private final Listener listener;

    public CallRequestTask(String phone, int contactId, String type, Listener listener) {
        body.addProperty("phone", phone);
        body.addProperty("contactId", contactId);
        body.addProperty("type", type);
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A non-null body makes this a POST to the call-request path; a connection failure yields
        // false.
        return OrdersApi.request("call-request", body).isSuccess();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The listener is dereferenced, so it must not be null; it is always called, with false on
        // any failure.
        listener.onResult(success);
    }
}
