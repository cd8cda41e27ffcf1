/*
 * Builds a voucher lookup query at construction, runs it as a GET in the background and hands the
 * parsed list to the listener on the main thread.
 */
package lib.taxi.core.client.promo.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.model.Voucher;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * Looks up the vouchers issued to a phone number by any of the given corporates; a failed call
 * finds none.
 */
public class VouchersTask extends AsyncTask<Void, Void, ArrayList<Voucher>> {
    public interface Listener {
        void onResult(ArrayList<Voucher> vouchers);
    }

    private final String query;
    private final Listener listener;

    public VouchersTask(String phone, ArrayList<Integer> corporateIds, Listener listener) {
        // Corporate ids are joined with commas and not escaped, so 3 and 12 give corporates=3,12;
        // only the phone goes through Uri.encode.
        this.query = "vouchers?phone=" + Uri.encode(phone) + "&corporates=" + TextUtils.join(",", corporateIds);
        this.listener = listener;
    }

    @Override
    protected ArrayList<Voucher> doInBackground(Void... params) {
        ApiResponse response = OrdersApi.request(query, null);
        // A failed call yields an empty list, so the listener is not sent null for a failure.
        if (!response.isSuccess()) {
            return new ArrayList<>();
        }
        // The TypeToken carries the generic element type, so Gson builds Voucher objects rather
        // than maps.
        return new Gson().fromJson(response.data.get("vouchers"), new TypeToken<ArrayList<Voucher>>() {}.getType());
    }

    @Override
    protected void onPostExecute(ArrayList<Voucher> vouchers) {
        listener.onResult(vouchers);
    }
}
