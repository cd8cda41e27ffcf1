/*
 * Loads the catalog city list once per load call. The HTTP request and the JSON parsing run on an
 * AsyncTask background thread, and the result is stored into App on the main thread.
 */
package app.base.common.util;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanenor.tma.application.App;

import java.util.ArrayList;

import app.base.net.api.catalog.model.CatalogCity;
import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * Fetches the catalog cities from the HTTP API and hands them to App.
 */
public class CatalogLoader {

    public void load() {
        new AsyncTask<Void, Void, ArrayList<CatalogCity>>() {
            @Override
            protected ArrayList<CatalogCity> doInBackground(Void... params) {
                ApiResponse response = OrdersApi.request("catalog", null);
                // A failed request yields null, which leaves App's cities and last-update time as
                // they were.
                if (!response.isSuccess()) {
                    return null;
                }
                return new Gson().fromJson(response.data.get("cities"),
                        new TypeToken<ArrayList<CatalogCity>>() {}.getType());
            }

            @Override
            protected void onPostExecute(ArrayList<CatalogCity> cities) {
                if (cities != null) {
                    // onPostExecute runs on the main thread, so App is written only from there,
                    // and the update time is stamped only after a successful load.
                    App.getInstance().setCatalogCities(cities);
                    App.getInstance().setLastUpdate(System.currentTimeMillis());
                }
            }
        }.execute();
    }
}
