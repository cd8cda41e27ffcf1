/*
 * Builds an authenticated body holding the vouchers when constructed, posts it to vouchers/save in
 * the background, then calls the listener on the main thread.
 */
package lib.taxi.core.client.http.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanenor.tma.application.App;

import java.util.ArrayList;

import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.model.Voucher;

/**
 * Adds the vouchers to the logged-in customer's account.
 */
public class SaveVouchersTask extends AsyncTask<Void, Void, Void> {
    public interface Listener {
        void onFinished();
    }

    private final JsonObject body;
    private final Listener listener;

    public SaveVouchersTask(ArrayList<Voucher> vouchers, Listener listener) {
        // Customer and token are read at construction, so a later change of login does not affect
        // this request.
        body = OrdersApi.credentials(App.getInstance().getCustomer(), App.getInstance().getUserToken());
        body.add("vouchers", new Gson().toJsonTree(vouchers));
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The response is ignored: onFinished fires whether or not the save succeeded.
        OrdersApi.request("vouchers/save", body);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onFinished();
    }
}
