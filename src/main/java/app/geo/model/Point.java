/*
 * Holder of an address, code, name and latitude/longitude pair.
 */
package app.geo.model;

public class Point {
    public String address;
    public String code;
    public String name;
    public double lat;
    public double lng;
}
