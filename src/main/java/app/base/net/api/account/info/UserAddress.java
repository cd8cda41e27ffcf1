/*
 * Address entry of a user, holding a single key string.
 */
package app.base.net.api.account.info;

public class UserAddress {
    public String key;
}
