/*
 * Pair of strings: a name and its address text.
 */
package app.base.net.api.account.info;

public class HotelAddress {
    public String name;
    public String address;
}
