/*
 * Plain holder of the customer's login answer. Strings and lists start empty, so a fresh object
 * has no null fields except token2.
 */
package app.base.net.api.account.user;

import java.util.ArrayList;

import app.base.net.api.account.info.Corporate;
import app.base.net.api.account.info.HotelAddress;
import app.base.net.api.account.info.UserAddress;
import lib.taxi.core.client.http.model.OrderKey;

/**
 * The logged-in customer, as the login answer gives it.
 */
public class UserData {
    public String id = "";
    public String name = "";
    public String login = "";
    public String address = "";
    public ArrayList<UserAddress> addresses = new ArrayList<>();
    public ArrayList<HotelAddress> hotelAddresses = new ArrayList<>();
    public ArrayList<Corporate> corporates = new ArrayList<>();
    public ArrayList<OrderKey> orderKeys = new ArrayList<>();
    /**
     * Server time in seconds.
     */
    public long timestamp;
    public String token = "";
    /**
     * token2 alone has no initialiser and stays null until set.
     */
    public String token2;
    public boolean tokenValid;
    public int status;

    /**
     * Returns token, not token2.
     */
    public String getUserToken() {
        return token;
    }

    /**
     * getUserStatus and getStatusCode read the same field, so setStatus changes what both return.
     */
    public int getUserStatus() {
        return status;
    }

    public int getStatusCode() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
