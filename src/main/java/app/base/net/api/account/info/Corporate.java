/*
 * Holds one corporate's settings as plain public fields, read through getters or directly, and
 * turns its host and port into a ServerAddress on request. Fields with no initialiser start as
 * null, 0 or false. advancedOptionsEnabled, addressToEnabled and arrivalTimeVisible start true,
 * and host and items start as an empty string and an empty list, so they are non-null on a fresh
 * object.
 */
package app.base.net.api.account.info;

import java.util.ArrayList;

import app.net.socket.ServerAddress;

/**
 * A taxi company the customer can order from, as the login answer gives it. Unset numbers are 0
 * and App replaces them with its defaults.
 */
public class Corporate {
    /**
     * id is 0 until the answer sets it; nothing in this class reads it.
     */
    public int id;
    public String name;
    /**
     * displayName sits beside name; both are set only from the answer and have no getter here.
     */
    public String displayName;
    /**
     * Host and port of this corporate's dispatch server.
     */
    public String host = "";
    /**
     * Port paired with host in getServerAddress; it is 0 until set.
     */
    public int port;
    /**
     * key, token and label have no getters and are read as fields.
     */
    public String key;
    public String token;
    public String label;
    public double lat;
    public double lng;
    public ArrayList<CorporateItem> items = new ArrayList<>();
    /**
     * The corporate* strings, like the other strings below without an initialiser, stay null when
     * unset, and their getters return that null as is.
     */
    public String corporateBrand;
    public String corporateCode;
    public String corporateContact;
    public String corporateKey;
    public String corporateLabel;
    public String corporateRegion;
    /**
     * Read through getCorporateTag, not through a getter named after the field.
     */
    public String tag;
    public String currencyCode;
    public String languageTag;
    public String pinCode;
    public String privacyPolicyUrl;
    public String infoMessage;
    /**
     * The getters return these as stored, 0 included; no range or ordering between min, max and
     * scale is checked here.
     */
    public float mapMaxScale;
    public float mapMinScale;
    public float mapScale;
    public float mapZoomFactor;
    public float radiusMeters;
    /**
     * Limits and intervals are plain ints, with no unit or range checked in this class.
     */
    public int maxPassengers;
    public int maxSearchRange;
    public int maxTickets;
    public int pageSize;
    public int refreshInterval;
    public int searchRadius;
    /**
     * sessionTimeout is returned as stored by getSessionTimeout; its unit is not fixed by this
     * class.
     */
    public int sessionTimeout;
    public int maxPrice;
    /**
     * The flags below default to false when unset, except the last three.
     */
    public boolean autoRefreshEnabled;
    public boolean billingEnabled;
    public boolean bookingEnabled;
    public boolean businessEnabled;
    public boolean cardOnlyEnabled;
    public boolean cardPaymentEnabled;
    public boolean cashPaymentEnabled;
    public boolean guestModeEnabled;
    public boolean invoiceEnabled;
    public boolean limitedAccess;
    public boolean notificationEnabled;
    public boolean offlineAllowed;
    public boolean onlinePaymentEnabled;
    public boolean paymentEnabled;
    public boolean paymentRequired;
    public boolean prepaymentEnabled;
    public boolean pushEnabled;
    public boolean qrEnabled;
    public boolean quickOrderEnabled;
    public boolean registrationComplete;
    public boolean reservationAllowed;
    public boolean roundTripEnabled;
    public boolean ticketSalesEnabled;
    public boolean ticketsEnabled;
    public boolean voucherEnabled;
    public boolean fixyEnabled;
    public boolean onDemand;
    public boolean priceGuaranteed;
    public boolean priceAlwaysGuaranteed;
    public boolean priceGuaranteedForRoute;
    public boolean addressToRequired;
    public boolean pickupDateHidden;
    public boolean otherServicesEnabled;
    /**
     * These three default to true, so an answer that omits them leaves them true.
     */
    public boolean advancedOptionsEnabled = true;
    public boolean addressToEnabled = true;
    public boolean arrivalTimeVisible = true;

    /**
     * Getters only return the stored field; none converts a value or supplies a default.
     */
    public String getCorporateBrand() { return corporateBrand; }
    public String getCorporateCode() { return corporateCode; }
    public String getCorporateContact() { return corporateContact; }
    public String getCorporateKey() { return corporateKey; }
    public String getCorporateLabel() { return corporateLabel; }
    public String getCorporateRegion() { return corporateRegion; }
    public String getCorporateTag() { return tag; }
    public String getCurrencyCode() { return currencyCode; }
    public String getLanguageTag() { return languageTag; }
    public String getPinCode() { return pinCode; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public String getInfoMessage() { return infoMessage; }
    public float getMapMaxScale() { return mapMaxScale; }
    public float getMapMinScale() { return mapMinScale; }
    public float getMapScale() { return mapScale; }
    public float getMapZoomFactor() { return mapZoomFactor; }
    public float getRadiusMeters() { return radiusMeters; }
    public int getMaxPassengers() { return maxPassengers; }
    public int getMaxSearchRange() { return maxSearchRange; }
    public int getMaxTickets() { return maxTickets; }
    public int getPageSize() { return pageSize; }
    public int getRefreshInterval() { return refreshInterval; }
    public int getSearchRadius() { return searchRadius; }
    public int getSessionTimeout() { return sessionTimeout; }
    public int getMaxPrice() { return maxPrice; }
    public boolean isAutoRefreshEnabled() { return autoRefreshEnabled; }
    public boolean isBillingEnabled() { return billingEnabled; }
    public boolean isBookingEnabled() { return bookingEnabled; }
    public boolean isBusinessEnabled() { return businessEnabled; }
    public boolean isCardOnlyEnabled() { return cardOnlyEnabled; }
    public boolean isCardPaymentEnabled() { return cardPaymentEnabled; }
    public boolean isCashPaymentEnabled() { return cashPaymentEnabled; }
    public boolean isGuestModeEnabled() { return guestModeEnabled; }
    public boolean isInvoiceEnabled() { return invoiceEnabled; }
    public boolean isLimitedAccess() { return limitedAccess; }
    public boolean isNotificationEnabled() { return notificationEnabled; }
    public boolean isOfflineAllowed() { return offlineAllowed; }
    public boolean isOnlinePaymentEnabled() { return onlinePaymentEnabled; }
    public boolean isPaymentEnabled() { return paymentEnabled; }
    public boolean isPaymentRequired() { return paymentRequired; }
    public boolean isPrepaymentEnabled() { return prepaymentEnabled; }
    public boolean isPushEnabled() { return pushEnabled; }
    public boolean isQrEnabled() { return qrEnabled; }
    public boolean isQuickOrderEnabled() { return quickOrderEnabled; }
    public boolean isRegistrationComplete() { return registrationComplete; }
    public boolean isReservationAllowed() { return reservationAllowed; }
    public boolean isRoundTripEnabled() { return roundTripEnabled; }
    public boolean isTicketSalesEnabled() { return ticketSalesEnabled; }
    public boolean isTicketsEnabled() { return ticketsEnabled; }
    public boolean isVoucherEnabled() { return voucherEnabled; }
    public boolean isFixyEnabled() { return fixyEnabled; }
    public boolean isOnDemand() { return onDemand; }
    public boolean isPriceGuaranteed() { return priceGuaranteed; }
    public boolean isPriceAlwaysGuaranteed() { return priceAlwaysGuaranteed; }
    public boolean isPriceGuaranteedForRoute() { return priceGuaranteedForRoute; }
    public boolean isAddressToRequired() { return addressToRequired; }
    public boolean isPickupDateHidden() { return pickupDateHidden; }
    public boolean isOtherServicesEnabled() { return otherServicesEnabled; }
    public boolean isAdvancedOptionsEnabled() { return advancedOptionsEnabled; }
    public boolean isAddressToEnabled() { return addressToEnabled; }
    public boolean isArrivalTimeVisible() { return arrivalTimeVisible; }

    /**
     * Builds a new ServerAddress on every call from the current host and port. Changing the
     * returned object does not alter this corporate, and later changes to host or port show up
     * only in addresses built afterwards.
     */
    public ServerAddress getServerAddress() {
        ServerAddress address = new ServerAddress();
        // host is copied as is, so an empty host on a fresh object gives an empty address host.
        address.host = host;
        address.port = port;
        return address;
    }
}
