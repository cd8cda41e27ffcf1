/*
 * A Serializable id and display name of one taxi.
 */
package lib.taxi.core.client.net.model;

import java.io.Serializable;

public class Taxi implements Serializable {
    public int id;
    public String name;
}
