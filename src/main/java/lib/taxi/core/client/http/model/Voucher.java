/*
 * Plain data for one voucher, filled by Gson from the HTTP API's JSON.
 */
package lib.taxi.core.client.http.model;

public class Voucher {
    public int id;
    public String code;
    public String phone;
    public int corporateId;
    public double amount;
}
