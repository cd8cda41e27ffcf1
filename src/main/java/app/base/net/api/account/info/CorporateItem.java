/*
 * Entry of a corporate's item list, holding only a selected flag.
 */
package app.base.net.api.account.info;

public class CorporateItem {
    public boolean selected;
}
