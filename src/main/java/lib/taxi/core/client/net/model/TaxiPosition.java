/*
 * A taxi with its coordinates; taxi starts non-null so that TaxisReply can fill its fields
 * directly.
 */
package lib.taxi.core.client.net.model;

public class TaxiPosition {
    public double latitude;
    public double longitude;
    public Taxi taxi = new Taxi();
}
