/*
 * Builds the side menu's content in code: a vertical layout with one text line that shows the
 * current orders count from a format string.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenor.tma.jadymy.R;

/**
 * Side menu of the main screen. It shows the number of the customer's current orders.
 */
public class Drawer extends LinearLayout {
    private final TextView currentOrdersText;

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 16 dp to pixels, e.g. density 2.0 gives 32 px, with rounding to the nearest
        // pixel.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        currentOrdersText = new TextView(context);
        addView(currentOrdersText);
        // Fills the text right away, so the menu shows a count of 0 before any real number is set.
        setCurrentOrdersNumber(0);
    }

    public void setCurrentOrdersNumber(int number) {
        currentOrdersText.setText(getContext().getString(R.string.drawer_current_orders, number));
    }
}
