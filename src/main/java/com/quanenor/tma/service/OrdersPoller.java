/*
 * Every 30000 ms, fetches each held order from its corporate's server. Successful results are
 * written back into App on the main thread, and every reply is handed to the listener.
 */
package com.quanenor.tma.service;

import android.content.Context;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.net.GetOrderDataRunnable;
import lib.taxi.core.client.net.reply.OrderDataReply;

/**
 * Refreshes every order App holds every 30 s, so its counts follow the orders' states.
 */
public class OrdersPoller extends Poller {

    public OrdersPoller(Context context, Listener listener, String tag) {
        super(listener, tag, 30000);
    }

    @Override
    protected void poll() {
        final App app = App.getInstance();
        // The loop runs over a copy of the keys, so puts posted to the main thread cannot change
        // the set mid-loop.
        for (final OrderKey key : new ArrayList<>(app.getCurrentOrders().keySet())) {
            new GetOrderDataRunnable(key.orderId, null, app.getCorporateAddress(key.license)) {
                @Override
                public void onResult(final OrderDataReply message) {
                    // Only replies with status 1 replace the stored order, but every reply still
                    // reaches the listener.
                    if (message.status == 1) {
                        App.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                app.putOrder(key, message.order);
                            }
                        });
                    }
                    handOn(message);
                }

                @Override
                public void onError(int err) {
                }
            }.run();
        }
    }
}
