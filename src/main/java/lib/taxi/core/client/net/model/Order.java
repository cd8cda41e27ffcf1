/*
 * Holds an order as decoded from the dispatch server. Pickup and destination are kept as flat
 * fields and turned into Address objects on demand.
 */
package lib.taxi.core.client.net.model;

import java.util.Date;

import app.net.model.BillRecord;
import lib.taxi.core.client.http.model.Address;

/**
 * An order as the dispatch server holds it.
 */
public class Order extends BillRecord {
    public long orderId;
    /**
     * Id of the corporate whose dispatch server holds the order.
     */
    public long serverId;
    /**
     * The strings start empty, so a freshly made order gives Address objects with empty text
     * rather than null.
     */
    public String customerId = "";
    public String fromCity = "";
    public String fromStreet = "";
    public String fromHouse = "";
    public double fromLatitude;
    public double fromLongitude;
    public String toCity = "";
    public String toStreet = "";
    public String toHouse = "";
    public double toLatitude;
    public double toLongitude;
    public Date orderDate;
    public Date pickupDate;

    /**
     * Each call builds a new Address, so edits to it do not reach the order; its type stays 0.
     */
    public Address getAddressFrom() {
        return address(fromCity, fromStreet, fromHouse, fromLatitude, fromLongitude);
    }

    public Address getAddressTo() {
        return address(toCity, toStreet, toHouse, toLatitude, toLongitude);
    }

    private static Address address(String city, String street, String house, double latitude, double longitude) {
        Address address = new Address();
        address.city = city;
        address.street = street;
        address.houseNumber = house;
        address.latitude = latitude;
        address.longitude = longitude;
        return address;
    }
}
