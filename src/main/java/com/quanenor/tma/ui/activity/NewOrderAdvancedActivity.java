/*
 * Builds a vertical list of label and value lines in code from the Intent extras. The lines cover
 * the pickup and destination addresses, the pickup date, the selection type, an optional taxi, and
 * the raw mode and service values. Each line is formatted through one string resource that takes
 * the label and the value.
 */
package com.quanenor.tma.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenor.tma.jadymy.R;

import java.util.Date;

import lib.taxi.common.util.DateUtils;
import lib.taxi.core.client.http.model.Address;
import lib.taxi.core.client.net.model.Taxi;

/**
 * Shows the order the main screen prepared, as put into the Intent extras by startNewOrder.
 */
public class NewOrderAdvancedActivity extends Activity {
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        setContentView(layout);

        Intent intent = getIntent();
        addLine(R.string.address_from, formatAddress(intent.getParcelableExtra("address_from")));
        addLine(R.string.new_order_address_to, formatAddress(intent.getParcelableExtra("address_to")));
        // An absent pickup date means as soon as possible.
        String pickupDate = intent.hasExtra("pickup_date")
                ? DateUtils.formatDate(this, new Date(intent.getLongExtra("pickup_date", 0)))
                : getString(R.string.as_soon_as_possible);
        addLine(R.string.new_order_pickup_date, pickupDate);
        // A missing selection_type defaults to 1, which formats as the nearest-taxi text.
        addLine(R.string.selection_type, formatSelectionType(intent.getIntExtra("selection_type", 1)));
        Taxi taxi = (Taxi) intent.getSerializableExtra("selected_taxi");
        // The taxi line is added only when a taxi was passed.
        if (taxi != null) {
            addLine(R.string.new_order_selected_taxi, taxi.name);
        }
        // Mode and service type are shown as bare numbers, and as 0 when absent.
        addLine(R.string.new_order_fixy_mode, String.valueOf(intent.getIntExtra("fixy_mode", 0)));
        addLine(R.string.new_order_service_type, String.valueOf(intent.getIntExtra("service_type", 0)));
        String serviceDetails = intent.getStringExtra("service_details");
        // A missing details extra shows an empty value instead of null.
        addLine(R.string.new_order_service_details, serviceDetails != null ? serviceDetails : "");
    }

    private void addLine(int labelId, String value) {
        TextView textView = new TextView(this);
        // new_order_label receives the label text and the value as its two format arguments.
        textView.setText(getString(R.string.new_order_label, getString(labelId), value));
        textView.setTextSize(16);
        textView.setPadding(0, 8, 0, 8);
        layout.addView(textView);
    }

    private String formatAddress(Address address) {
        // A null address and an address whose text is empty both show the to-determine text.
        String text = address != null ? address.toString() : "";
        return TextUtils.isEmpty(text) ? getString(R.string.to_determine) : text;
    }

    private String formatSelectionType(int selectionType) {
        // 2 and 3 pick the cheapest and chosen-taxi texts; 1 and any other value fall back to the
        // nearest-taxi text.
        switch (selectionType) {
            case 2:
                return getString(R.string.cheapest_taxi);
            case 3:
                return getString(R.string.new_order_selected_taxi);
            default:
                return getString(R.string.nearest_taxi);
        }
    }
}
