/*
 * Builds a scrolling vertical list in code and refills it from App's current orders on each
 * resume. It shows one text line per non-null order, or a single empty-list line when there are
 * none to show.
 */
package com.quanenor.tma.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;

import lib.taxi.core.client.http.model.Address;
import lib.taxi.core.client.net.model.Order;

/**
 * Lists the orders the app currently holds, one line each.
 */
public class CurrentOrdersActivity extends Activity {
    private LinearLayout ordersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersLayout = new LinearLayout(this);
        ordersLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        ordersLayout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(ordersLayout);
        setContentView(scrollView);
    }

    /**
     * The list is rebuilt on every resume, since orders change while the screen is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps lines from piling up across resumes.
        ordersLayout.removeAllViews();
        for (Order order : App.getInstance().getCurrentOrders().values()) {
            // Keys whose order is null get no line.
            if (order != null) {
                addLine(formatOrder(order));
            }
        }
        // The count is taken after the loop, so the empty text also shows when every order was
        // null.
        if (ordersLayout.getChildCount() == 0) {
            addLine(getString(R.string.current_orders_empty));
        }
    }

    private void addLine(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(16);
        // These 8 px are raw pixels, not scaled by density like the outer padding.
        textView.setPadding(0, 8, 0, 8);
        ordersLayout.addView(textView);
    }

    private String formatOrder(Order order) {
        String line = order.getAddressFrom().toString();
        Address addressTo = order.getAddressTo();
        // The arrow and destination appear only when the destination has a location, giving "A → B
        // (status)" or else "A (status)".
        if (addressTo.hasLocation()) {
            line += " → " + addressTo;
        }
        return line + " (" + getString(statusText(order)) + ")";
    }

    private static int statusText(Order order) {
        // The checks run in this order, so an order reporting both pending and in progress shows
        // as waiting, and one matching none shows the unknown text.
        if (order.isPending()) {
            return R.string.order_status_waiting;
        } else if (order.isInProgress()) {
            return R.string.order_status_in_progress;
        } else if (order.isCancelled()) {
            return R.string.order_status_cancelled;
        }
        return R.string.unknown;
    }
}
