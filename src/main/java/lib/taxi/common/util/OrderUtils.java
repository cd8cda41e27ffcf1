/*
 * Checks an order's addresses before it is sent, and rounds prices for display or for term orders.
 */
package lib.taxi.common.util;

import com.quanenor.tma.jadymy.R;

import lib.taxi.core.client.net.model.Order;

public class OrderUtils {

    /**
     * Returns 0 when the order can be sent, else the string id of what is missing.
     */
    public static int validate(Order order, boolean addressToRequired) {
        // Pickup is checked first, so an order missing both addresses reports only the pickup
        // message; 0 can mean success because Android resource ids are never 0.
        if (!order.getAddressFrom().hasLocation()) {
            return R.string.pickup_address_required;
        }
        if (addressToRequired && !order.getAddressTo().hasLocation()) {
            return R.string.destination_address_required;
        }
        return 0;
    }

    /**
     * Rounds to whole currency units.
     */
    public static double roundPrice(double price) {
        // Math.round rounds halves up: 12.5 gives 13 and 12.49 gives 12.
        return Math.round(price);
    }

    /**
     * A term order's price is an estimate made long before the ride, so it is rounded up to whole
     * units; an immediate order keeps the simulated price.
     */
    public static double calculatePrice(double price, boolean termOrder) {
        // Example: 12.01 becomes 13 for a term order.
        return termOrder ? Math.ceil(price) : price;
    }
}
