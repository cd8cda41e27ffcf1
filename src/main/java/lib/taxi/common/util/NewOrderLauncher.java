/*
 * Holds the main activity and, on launch, forwards to its startNewOrder, keeping no state of its
 * own.
 */
package lib.taxi.common.util;

import com.quanenor.tma.ui.activity.MainAdvancedActivity;

/**
 * Opens the new-order screen for what the main screen holds.
 */
public class NewOrderLauncher {
    private final MainAdvancedActivity activity;

    public NewOrderLauncher(MainAdvancedActivity activity) {
        this.activity = activity;
    }

    public void launch() {
        activity.startNewOrder();
    }
}
