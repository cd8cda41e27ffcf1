/*
 * Latitude and longitude in degrees, as decodeLocation fills them.
 */
package app.net.model;

public class Location {
    public double latitude;
    public double longitude;
}
