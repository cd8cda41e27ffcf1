/*
 * Holds one pickup point allowed inside a restricted area: its city, street, house number and
 * coordinates, as public fields set by the constructor.
 */
package lib.taxi.common.geo.filter.model;

public class AddressSuggestion {
    public String city;
    public String street;
    public String houseNumber;
    public double latitude;
    public double longitude;

    public AddressSuggestion(String city, String street, String houseNumber, double latitude, double longitude) {
        this.city = city;
        this.street = street;
        this.houseNumber = houseNumber;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
