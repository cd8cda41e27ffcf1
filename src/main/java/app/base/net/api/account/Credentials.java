/*
 * Phone and password pair; both start as empty strings rather than null.
 */
package app.base.net.api.account;

public class Credentials {
    public String phone = "";
    public String password = "";
}
