/*
 * Runs the app's login at launch and routes the user on from its result. onCreate shows a single
 * text view and calls login, which builds the request body from the stored credentials or the
 * device id. The request runs on a background AsyncTask. Its result comes back on the main thread,
 * where a success stores the user and replaces this screen with the main one, and a failure
 * rewrites the text view.
 */
package com.quanenor.tma.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;

import app.base.net.api.account.Credentials;
import app.base.net.api.account.user.UserData;
import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.response.ApiResponse;

/**
 * The launcher: logs in with the stored credentials, or by this device's id when none are
 * stored, and opens the main screen. A refused login shows the server's message and stays.
 */
public class StartActivity extends Activity {
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text view is the whole layout, so the failure branches below can put the server's
        // message in its place.
        messageText = new TextView(this);
        messageText.setText(R.string.signing_in);
        setContentView(messageText);
        login();
    }

    private void login() {
        final JsonObject body = new JsonObject();
        Credentials credentials = App.getInstance().getCredentials();
        // TextUtils.isEmpty treats both null and "" as missing, and then only the device id is
        // sent, with no password.
        if (TextUtils.isEmpty(credentials.phone)) {
            body.addProperty("deviceId", App.getInstance().getUniqueDeviceId());
        } else {
            body.addProperty("phone", credentials.phone);
            body.addProperty("password", credentials.password);
        }
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a background thread, so the network request does not block the UI.
                return OrdersApi.request("login", body);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // onPostExecute runs on the main thread, so touching the views and starting an
                // activity here is allowed.
                if (response.isSuccess()) {
                    // The user is stored before the main screen starts, so that screen already
                    // finds a logged-in user.
                    App.getInstance().login(new Gson().fromJson(response.data, UserData.class));
                    startActivity(new Intent(StartActivity.this, MainAdvancedActivity.class));
                    // Finishing removes this screen from the back stack, so back from the main
                    // screen does not return to it.
                    finish();
                } else if (response.data.has("message")) {
                    messageText.setText(response.data.get("message").getAsString());
                } else {
                    messageText.setText(R.string.error_unknown);
                }
            }
        }.execute();
    }
}
