/*
 * Holds a city's centre, radius, enabled flag and contact list; the contact list starts empty
 * rather than null.
 */
package app.base.net.api.catalog.model;

import java.util.ArrayList;

import lib.taxi.core.client.call.model.Contact;

/**
 * A city whose taxi companies are called rather than ordered from; radius in metres.
 */
public class CatalogCity {
    public String name;
    public double lat;
    public double lng;
    public int radius;
    public boolean enabled;
    public ArrayList<Contact> contacts = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }
}
