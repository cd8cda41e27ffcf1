/*
 * Shows the taxis around as a list of tappable names with a confirm button below. setTaxis
 * replaces the stored taxis and keeps the selection only when the same id comes back. showTaxis
 * rebuilds every row from the stored list and the selection, and it also shows the confirm button
 * only while a taxi is selected. A row tap selects that taxi, redraws and tells the listener, and
 * confirm passes the selected taxi on.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenor.tma.jadymy.R;

import java.util.ArrayList;
import java.util.List;

import lib.taxi.core.client.net.model.Taxi;
import lib.taxi.core.client.net.model.TaxiPosition;

/**
 * Names of the taxis around. A tapped taxi is selected and marked, and the confirm button below
 * the list chooses it for the order.
 */
public class TaxiInfoView extends LinearLayout {
    public interface Listener {
        void onTaxiSelected(Taxi taxi);

        void onTaxiConfirmed(Taxi taxi);
    }

    private final LinearLayout taxisList;
    private final Button confirmButton;
    /**
     * Stores only the taxis drawn by showTaxis; positions without a taxi are left out.
     */
    private final List<Taxi> taxis = new ArrayList<>();
    private Taxi selectedTaxi = null;
    private Listener listener = null;

    public TaxiInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        taxisList = new LinearLayout(context);
        taxisList.setOrientation(VERTICAL);
        addView(taxisList);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.taxi_info_confirm);
        // Hidden at first, because confirm needs a selected taxi.
        confirmButton.setVisibility(GONE);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection check keeps a click on a hidden or outdated button from reporting
                // null.
                if (listener != null && selectedTaxi != null) {
                    listener.onTaxiConfirmed(selectedTaxi);
                }
            }
        });
        addView(confirmButton);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Lists the taxis of the positions. A selected taxi missing from them is deselected.
     */
    public void setTaxis(List<TaxiPosition> positions) {
        taxis.clear();
        Taxi stillSelected = null;
        if (positions != null) {
            for (TaxiPosition position : positions) {
                if (position.taxi != null) {
                    taxis.add(position.taxi);
                    // Matches by id because a refresh brings new Taxi objects; the new object is
                    // kept, so the identity test in showTaxis still marks it. If an id repeats,
                    // the last match wins.
                    if (selectedTaxi != null && position.taxi.id == selectedTaxi.id) {
                        stillSelected = position.taxi;
                    }
                }
            }
        }
        // Null when the selected taxi is gone, which also hides the confirm button.
        selectedTaxi = stillSelected;
        showTaxis();
    }

    private void selectTaxi(Taxi taxi) {
        selectedTaxi = taxi;
        showTaxis();
        if (listener != null) {
            // Reported even when the tapped taxi was already selected.
            listener.onTaxiSelected(taxi);
        }
    }

    private void showTaxis() {
        taxisList.removeAllViews();
        // 8 dp in pixels, e.g. 20 px at density 2.5.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (final Taxi taxi : taxis) {
            TextView taxiText = new TextView(getContext());
            taxiText.setText(taxi.name);
            taxiText.setPadding(padding, padding, padding, padding);
            // ARGB colours: an opaque highlight for the selected row and a slightly see-through
            // white (alpha 0xE6) for the others.
            taxiText.setBackgroundColor(taxi == selectedTaxi ? 0xFFFFB300 : 0xE6FFFFFF);
            taxiText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTaxi(taxi);
                }
            });
            taxisList.addView(taxiText);
        }
        confirmButton.setVisibility(selectedTaxi != null ? VISIBLE : GONE);
    }
}
