/*
 * Formats a price with two decimals in the device locale, followed by a space and the app's
 * currency code.
 */
package lib.taxi.common.util.format;

import com.quanenor.tma.application.App;

public class PriceFormatter {

    public static String format(double price) {
        return String.format("%.2f", price) + " " + App.getInstance().getCurrencyCode();
    }
}
