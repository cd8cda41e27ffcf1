package lib.taxi.core.client.net.model;

/**
 * The customer's wishes for the taxi beyond the selection type; none are offered yet.
 */
public class OrderPreferences {
}
