/*
 * Builds a GET query with the customer's id and token at construction, runs it in the background
 * and delivers the count on the main thread.
 */
package lib.taxi.core.client.promo.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.quanenor.tma.application.App;

import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * Asks how many free rides the logged-in customer has; a failed call counts as none.
 */
public class FreeTicketsTask extends AsyncTask<Void, Void, Integer> {
    public interface Listener {
        void onResult(Integer result);
    }

    private final Listener listener;
    private final String query;

    public FreeTicketsTask(Listener listener) {
        this.listener = listener;
        App app = App.getInstance();
        // Uri.encode escapes both values, so characters such as & or = cannot break the query
        // string.
        query = "tickets/free?customerId=" + Uri.encode(app.getCustomer().id) + "&token=" + Uri.encode(app.getUserToken());
    }

    @Override
    protected Integer doInBackground(Void... params) {
        ApiResponse response = OrdersApi.request(query, null);
        // A null body makes this a GET, and any failure gives 0 rather than an error.
        return response.isSuccess() ? response.data.get("count").getAsInt() : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onResult(result);
    }
}
