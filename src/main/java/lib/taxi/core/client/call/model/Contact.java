/*
 * Holds one callable contact's id, name and two phone numbers.
 */
package lib.taxi.core.client.call.model;

public class Contact {
    public int id;
    public String name;
    public String phone;
    public String directPhone;
}
