/*
 * Every 5000 ms, asks the server that App currently selects for its taxis and passes each reply to
 * the listener.
 */
package com.quanenor.tma.service;

import android.content.Context;

import com.quanenor.tma.application.App;

import lib.taxi.core.client.net.GetTaxisRunnable;
import lib.taxi.core.client.net.reply.TaxisReply;

/**
 * Polls the current corporate's taxi positions every 5 s.
 */
public class TaxisPoller extends Poller {

    public TaxisPoller(Context context, Listener listener, String tag) {
        super(listener, tag, 5000);
    }

    @Override
    protected void poll() {
        // The address is fetched anew at each poll, so a server change takes effect on the next
        // poll.
        new GetTaxisRunnable(null, App.getInstance().getServerAddress()) {
            @Override
            public void onResult(TaxisReply message) {
                handOn(message);
            }

            @Override
            public void onError(int err) {
            }
        }.run();
    }
}
