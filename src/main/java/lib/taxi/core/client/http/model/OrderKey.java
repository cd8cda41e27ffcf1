package lib.taxi.core.client.http.model;

/**
 * Identifies an order by its id together with the corporate that holds it, and can be used as a
 * hash key.
 */
public class OrderKey {
    public long orderId;
    /**
     * Id of the corporate whose dispatch server holds the order.
     */
    public long license;

    public OrderKey(long orderId, long license) {
        this.orderId = orderId;
        this.license = license;
    }

    @Override
    public boolean equals(Object other) {
        // Both parts must match; null or any other type gives false through instanceof.
        return other instanceof OrderKey && ((OrderKey) other).orderId == orderId && ((OrderKey) other).license == license;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(orderId * 31 + license);
    }
}
