/*
 * Holds process-wide state for the app as a singleton Application: shared preferences, saved
 * credentials, the logged-in user's data, the selected corporate and catalog city, and a map of
 * current orders. Most getters read a setting from the current corporate and return a fixed
 * default when none is selected, so they work before login. login stores the user, selects the
 * first corporate and seeds the order map with keys that have no order yet. Location updates then
 * move the selection through selectNearestCorporate and selectCatalogCity. onCreate must run
 * first, because it sets the static instance and opens the preferences that other methods read.
 */
package com.quanenor.tma.application;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.StartActivity;

import app.base.common.map.hotel.model.Hotel;
import app.base.net.api.account.Credentials;
import app.base.net.api.catalog.model.CatalogCity;
import app.base.net.api.account.info.Corporate;
import app.base.net.api.account.info.CorporateItem;
import app.base.net.api.account.info.HotelAddress;
import app.base.net.api.account.info.UserAddress;
import app.net.socket.ServerAddress;
import app.base.net.api.account.user.UserData;
import app.base.common.util.CatalogLoader;
import app.base.common.util.GeoUtils;
import app.base.common.util.HotelTestData;
import lib.taxi.common.ui.dialog.MessageDialog;
import lib.taxi.common.util.DateUtils;
import lib.taxi.common.util.GeoPoint;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.net.model.Order;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA reads this configuration when onCreate calls ACRA.init. Crash reports are sent as JSON with
 * an HTTP PUT and basic authentication.
 */
@ReportsCrashes( formUri = "http://reports.example:5984/acra-tma/_design/acra-storage/_update/report",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        formUriBasicAuthLogin = "crash-reporter",
        formUriBasicAuthPassword = "ACRA_PASSWORD")
public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;
    /**
     * Read from an integer resource in onCreate and returned by getCorporateLicence as an int.
     */
    private static Integer corporateLicence;
    private SharedPreferences prefs; // shared persistent storage
    /**
     * Filled from preferences in onCreate. saveCredentials and clearCredentials replace it with
     * another object rather than editing this one.
     */
    private Credentials credentials = new Credentials();

    private UserData userData = null; // data of the logged in user
    /**
     * Keys added by login start with a null value until an Order is attached through addOrder or
     * putOrder. The counting methods skip null values.
     */
    private HashMap<OrderKey, Order> currentOrders = new HashMap<OrderKey, Order>();
    /**
     * Used by getResolvedStatus in place of status code 3. It starts at 1.
     */
    private int fallbackStatus = 1;
    private Corporate currentCorporate = null; // currently selected Corporate, the first one after login or the nearest to a location
    private Corporate fallbackCorporate = null; // fallback corporate used when no other is available
    /**
     * Set to true by onMainScreenCreated.
     */
    private boolean initialized = false;
    private boolean selectionChanged = false;
    private String sessionKey;
    private boolean loaded = false;
    /**
     * The cities that selectCatalogCity chooses from. It is replaced as a whole by
     * setCatalogCities.
     */
    private ArrayList<CatalogCity> catalogCities = new ArrayList<CatalogCity>();
    private CatalogCity currentCatalogCity = null; // catalog city best matching the location
    /**
     * Non-null only while the dialog is on screen. showActualizationDialog checks it so that only
     * one dialog is shown at a time.
     */
    private MessageDialog actualizationDialog;
    private boolean active = true;
    /**
     * Compared with System.currentTimeMillis in onActivityResumed, so it is kept in milliseconds.
     * The initial 0 makes the first resume reload the catalog.
     */
    private long lastUpdate = 0;
    private List<Hotel> hotels = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * loads this class. showToastMessage uses it to run Toast calls on that thread.
     */
    public static final Handler mainHandler = new Handler();


    public static App getInstance() {
        return instance;
    }

    /**
     * Like the other corporate-backed getters, returns a fixed default (here an empty string)
     * while no corporate is selected, for example before login.
     */
    public String getCorporateCode() {
        return currentCorporate != null ? currentCorporate.getCorporateCode() : "";
    }


    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    public String getCorporateKey() {
        return currentCorporate != null ? currentCorporate.getCorporateKey() : "";
    }

    /**
     * Returns the held Credentials object itself, so any change a caller makes is seen by later
     * callers.
     */
    synchronized public Credentials getCredentials() {
        return credentials;
    }

    public void saveHotelAddress(final HotelAddress hotelAddress) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the address as a Gson JSON string under one key. For SharedPreferences.putString,
        // a null value removes the key, so loadHotelAddress then returns null.
        editor.putString("SHARED_PREF_HOTEL_ADDRESS", hotelAddress == null ? null : new Gson().toJson(hotelAddress));
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply();

    }

    public String getLanguageTag() {
        // Without a corporate, falls back to a weighted language list in Accept-Language form.
        return currentCorporate != null ? currentCorporate.getLanguageTag() : "pl-PL,pl;q=0.9,en-US;q=0.8,en;q=0.7";
    }

    public String getCorporateContact() {
        return currentCorporate != null ? currentCorporate.getCorporateContact() : "";
    }
    public void saveEspagoClientId(final String espagoClientId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SHARED_PREF_LAST_ESPAGO_CLIENT_ID", espagoClientId);
        editor.apply();
    }

    public boolean isPaymentEnabled() {
        return currentCorporate != null && currentCorporate.isPaymentEnabled();
    }

    /**
     * Searches a copy of the current corporate's items and returns the first one whose selected
     * flag is set. Returns null when no corporate is selected or no item is selected.
     */
    public CorporateItem getSelectedItem() {
        ArrayList<CorporateItem> corporateItems = getCorporateItems();
        if (corporateItems != null) {
            for (CorporateItem item: corporateItems) {
                if (item.selected) {
                    return item;
                }
            }
        }
        return null;
    }

    public void saveNewAddressSelectionInfo(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SHARED_PREF_NEW_ADDRESS_SELECTION_INFO", value);
        editor.apply();
    }

    public boolean isOnlinePaymentEnabled() {
        // The "== null ||" form makes this flag true when no corporate is selected. The "!= null
        // &&" flags, such as isPaymentEnabled, are false in that case.
        return currentCorporate == null || currentCorporate.isOnlinePaymentEnabled();
    }

    public String getUserToken() {
        return userData != null ? userData.getUserToken() : "";
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public boolean isHotelModeEnabled() {
        return getResources().getBoolean(R.bool.hotel_mode_enabled);
    }

    public String getPhoneNumberPrefix() {
        return getResources().getString(R.string.phone_number_prefix);
    }

    public void setUserName(String value) {
        if (userData != null) {
            userData.name = value;
        }
    }

    public String getPinCode() {
        // Without a corporate, the fixed pin "1111" is returned.
        return currentCorporate != null ? currentCorporate.getPinCode() : "1111";
    }

    public ArrayList<CorporateItem> getCorporateItems() {
        if (currentCorporate != null) {
            // Makes a shallow copy. Adding to or removing from the result leaves the corporate's
            // list unchanged, but the CorporateItem objects are shared.
            return new ArrayList<>(currentCorporate.items);
        }
        return null;
    }

    public void setUserLogin(String value) {
        if (userData != null) {
            userData.login = value;
        }
    }

    public String getCorporateRegion() {
        return currentCorporate != null ? currentCorporate.getCorporateRegion() : "";
    }

    public String getCurrencyCode() {
        return currentCorporate != null ? currentCorporate.getCurrencyCode() : "pln";
    }

    public void setUserAddress(String value) {
        if (userData != null) {
            userData.address = value;
        }
    }

    /**
     * Without a corporate, defaults to 50000.
     */
    public int getSearchRadius() {
        return currentCorporate != null ? currentCorporate.getSearchRadius() : 50000;
    }

    public float getMapZoomFactor() {
        // Zero from the corporate is treated as unset. For example, a factor of 0 gives 1.2 and a
        // factor of 1.5 gives 1.5.
        float factor = currentCorporate != null ? currentCorporate.getMapZoomFactor() : 0;
        if (factor == 0) {
            factor = 1.2f;
        }
        return factor;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public float getRadiusMeters() {
        return currentCorporate != null ? currentCorporate.getRadiusMeters() : 500.0f;
    }

    /**
     * Checks sources in order: the private_policy_http string resource if it is non-empty, then
     * the current corporate, then the user's first corporate, then the fallback corporate, and
     * finally an empty string.
     */
    public String getPrivacyPolicyUrl() {
        String url = getResources().getString(R.string.private_policy_http);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        if (currentCorporate != null) {
            return currentCorporate.getPrivacyPolicyUrl();
        } else if (!getCorporates().isEmpty()) {
            return getCorporates().get(0).getPrivacyPolicyUrl();
        } else if (fallbackCorporate != null) {
            return fallbackCorporate.getPrivacyPolicyUrl();
        }
        return "";
    }

    public void setSelectionChanged(boolean value) {
        this.selectionChanged = value;
    }

    public int getMaxSearchRange() {
        return currentCorporate != null ? currentCorporate.getMaxSearchRange() : 50000;
    }

    public List<Hotel> getHotels() {
        return hotels;
    }

    /**
     * Shows at most one dialog at a time. The field is cleared on dismiss so that a later call can
     * show the dialog again.
     */
    public void showActualizationDialog(Context context) {
        if (actualizationDialog == null) {
            actualizationDialog = new MessageDialog(context, getString(R.string.actualization_required), getString(R.string.actualization_required_msg));
            actualizationDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for this app's own package. FLAG_ACTIVITY_NEW_TASK
                    // is needed because the activity is started from the application context.
                    intent.setData(Uri.parse("market://details?id="+App.this.getApplicationContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.this.getApplicationContext().startActivity(intent);
                }
            });
            actualizationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    actualizationDialog = null;
                }
            });
            // The dialog cannot be cancelled, so the OK button is the only way to act on it.
            actualizationDialog.setCancelable(false);
            actualizationDialog.show();
        }
    }

    public int getSessionTimeout() {
        return currentCorporate != null ? currentCorporate.getSessionTimeout() : 14 * 24 * 60 * 60; // 14 days in seconds
    }

    public boolean isRestrictedPolygonsTestDataEnabled() {
        return getResources().getBoolean(R.bool.restricted_polygons_test_data_enabled);
    }

    public int getPageSize() {
        return currentCorporate != null ? currentCorporate.getPageSize() : 100;
    }

    public HotelAddress loadHotelAddress() {
        String hotelAddress = prefs.getString("SHARED_PREF_HOTEL_ADDRESS", null);
        // Returns null when nothing has been stored. Otherwise it rebuilds the HotelAddress with
        // Gson from the JSON written by saveHotelAddress.
        return hotelAddress != null ? new Gson().fromJson(hotelAddress, HotelAddress.class) : null;
    }

    public int getRefreshInterval() {
        // The value is in seconds, and 0 means unset. For example, 0 becomes 900, which
        // onActivityResumed turns into 900000 ms.
        int refreshInterval = currentCorporate != null ? currentCorporate.getRefreshInterval() : 0;
        if (refreshInterval == 0) {
            refreshInterval = 60 * 15; // 15 minutes in sec
        }
        return refreshInterval;
    }

    public String getEspagoClientId() {
        return prefs.getString("SHARED_PREF_LAST_ESPAGO_CLIENT_ID", "");
    }

    public boolean isReservationAllowed() {
        return currentCorporate != null && currentCorporate.isReservationAllowed();
    }
    public boolean isNewAddressSelectionInfo() {
        return prefs.getBoolean("SHARED_PREF_NEW_ADDRESS_SELECTION_INFO", false);
    }

    public boolean isPaymentRequired() {
        return currentCorporate != null && currentCorporate.isPaymentRequired();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGuestModeEnabled() {
        return currentCorporate != null && currentCorporate.isGuestModeEnabled();
    }

    public boolean isTicketsEnabled() {
        return currentCorporate != null && currentCorporate.isTicketsEnabled();
    }

    public boolean isBillingEnabled() {
        return currentCorporate != null && currentCorporate.isBillingEnabled();
    }

    public boolean isPhonePrefixShown() {
        return getResources().getInteger(R.integer.show_phone_number_prefix) != 0;
    }

    public boolean isInvoiceEnabled() {
        return currentCorporate != null && currentCorporate.isInvoiceEnabled();
    }

    public boolean isPushEnabled() {
        return currentCorporate == null || currentCorporate.isPushEnabled();
    }

    public boolean isCardPaymentEnabled() {
        return currentCorporate != null && currentCorporate.isCardPaymentEnabled();
    }

    /**
     * Counts the orders for which isPending is true. Keys whose value is still null are not
     * counted.
     */
    public int countActiveOrders() {
        int result = 0;
        for (Order order: currentOrders.values()) {
            if (order != null && order.isPending()) {
                ++result;
            }
        }
        return result;
    }

    public int getMaxPassengers() {
        return currentCorporate != null ? currentCorporate.getMaxPassengers() : 0;
    }

    public float getMapScale() {
        float factor = currentCorporate != null ? currentCorporate.getMapScale() : 0;
        if (factor == 0) {
            factor = 1.2f;
        }
        return factor;
    }

    public boolean isSensorOrientationEnabled() {
        return getResources().getBoolean(R.bool.screen_orientation_sensor_enabled);
    }

    public boolean isAutoRefreshEnabled() {
        return currentCorporate == null || currentCorporate.isAutoRefreshEnabled();
    }

    public boolean isCashPaymentEnabled() {
        return currentCorporate != null && currentCorporate.isCashPaymentEnabled();
    }

    public String getUserName() {
        return userData != null ? userData.name : "";
    }

    public boolean isCardOnlyEnabled() {
        return currentCorporate != null && currentCorporate.isCardOnlyEnabled();
    }

    public String getUserLogin() {
        return userData != null ? userData.login : "";
    }

    public String getCorporateLabel() {
        return currentCorporate != null ? currentCorporate.getCorporateLabel() : "";
    }

    public String getUserAddress() {
        return userData != null ? userData.address : "";
    }

    public boolean isBookingEnabled() {
        return currentCorporate != null && currentCorporate.isBookingEnabled();
    }

    /**
     * Returns the phone number saved in the credentials, but only while a user is logged in.
     * Otherwise it returns an empty string.
     */
    public String getStoredPhoneNumber() {
        return userData != null ? getCredentials().phone : "";
    }

    public boolean isVoucherEnabled() {
        return currentCorporate != null && currentCorporate.isVoucherEnabled();
    }

    /**
     * Searches linearly for an address whose key equals the given key. Returns null for an empty
     * key, a null key or no logged-in user.
     */
    public UserAddress findSavedAddress(String key) {
        if (userData == null || TextUtils.isEmpty(key)) {
            return null;
        }

        for (UserAddress item: userData.addresses) {
            if (key.equals(item.key)) {
                return item;
            }
        }
        return null;
    }

    public boolean isSmsRegistrationEnabled() {
        return getResources().getBoolean(R.bool.sms_registration_enabled);
    }

    public ArrayList<UserAddress> getSavedAddresses() {
        return userData != null ? userData.addresses : null;
    }

    public void addHotelAddress(HotelAddress hotelAddress) {
        if (userData == null) {
            return;
        }

        // Duplicates are found with HotelAddress.equals through contains, so an equal address is
        // added only once.
        if (!userData.hotelAddresses.contains(hotelAddress)) {
            userData.hotelAddresses.add(hotelAddress);
        }
    }

    public boolean isRoundTripEnabled() {
        return currentCorporate != null && currentCorporate.isRoundTripEnabled();
    }

    public void refreshCatalog() {
        new CatalogLoader().load();
    }

    public void addOrder(OrderKey orderKey, Order bookmark) {
        /*
         * An order key that is already present keeps its bookmark;
         * only a missing (null) bookmark is replaced.
         */
        for (OrderKey key: currentOrders.keySet()) {
            // Duplicates are matched on the license and orderId fields, not on map key equality,
            // so a different OrderKey object with the same pair is still treated as a duplicate.
            if (orderKey.license == key.license && orderKey.orderId == key.orderId) {
                Log.e("App", "addToCurrentOrders failed to duplicate orderId = " + orderKey.orderId + " for license = " + orderKey.license + " size " + currentOrders.keySet().size());
                if (currentOrders.get(key) == null) {
                    currentOrders.put(orderKey, bookmark); // replace null bookmark
                }
                return;
            }
        }

        // A new pair may be stored with a null bookmark, which a later addOrder or putOrder can
        // fill in.
        currentOrders.put(orderKey, bookmark);
    }

    public boolean isQuickOrderEnabled() {
        return currentCorporate != null && currentCorporate.isQuickOrderEnabled();
    }

    public boolean isDriverRecommendationEnabled() {
        return getResources().getBoolean(R.bool.driver_recommendation_enabled);
    }

    public void addUserAddress(UserAddress userAddress) {
        if (userData == null) {
            return;
        }

        // Duplicates are matched on key, so an address whose key is already saved is not added
        // again.
        if (findSavedAddress(userAddress.key) == null) {
            userData.addresses.add(userAddress);
        }
    }

    synchronized public ServerAddress getServerAddress() {
        // Without a corporate, returns a newly constructed ServerAddress.
        return currentCorporate != null ? currentCorporate.getServerAddress() : new ServerAddress();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * With no user data, for example after the process has been recreated, the app goes back to
     * its launch activity.
     */
    public void restartIfNoSession() {
        if (userData == null) {
            restartApp();
        }
    }

    /**
     * Checks every corporate without stopping early, so when several corporates share the id, the
     * last one's host and port are used.
     */
    synchronized public ServerAddress getCorporateAddress(long corporateLicense) {
        ServerAddress serverAddress = new ServerAddress();
        if (userData != null) {
            for (Corporate item: userData.corporates) {
                if (item.id == corporateLicense) {
                    serverAddress.host = item.host;
                    serverAddress.port = item.port;
                }
            }
        }

        // An unmatched license leaves the newly constructed address in place. Its empty host is
        // only logged as an error.
        if (serverAddress.host.isEmpty()) {
            Log.e("App", "getCorporateAddress failed! corporate not found for m_license = " + corporateLicense);
        }

        return serverAddress;
    }

    /**
     * All three user fields must be non-empty. With no user, each getter returns an empty string,
     * so the result is false.
     */
    public boolean hasCompleteUserData() {
        return !getInstance().getUserName().isEmpty() &&
               !getInstance().getUserLogin().isEmpty() &&
               !getInstance().getUserAddress().isEmpty();
    }

    /**
     * Removes both stored keys and replaces the credentials with an empty object. Each removal is
     * a separate edit that is applied on its own.
     */
    synchronized public void clearCredentials() {
        prefs.edit().remove("PHONE_NUMBER").apply();
        prefs.edit().remove("PASSWORD").apply();
        credentials = new Credentials();
    }
    public int  getCorporateLicence() {
        return corporateLicence;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Resolves the string resource, then shows it through the main handler.
     */
    public void showToast(int resId) {
        showToastMessage(instance.getString(resId));
    }

    public String getCorporateName() {
        return currentCorporate != null ? currentCorporate.name : null;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    /**
     * Posting to mainHandler lets any thread call this method. The toast uses the application
     * instance as its context and runs for LENGTH_LONG.
     */
    public void showToastMessage(final CharSequence message) {
        mainHandler.post(new Runnable (){
            public void run(){
                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the user's own list when logged in, so changes to it change the user data. Otherwise
     * it returns a new empty list.
     */
    public ArrayList<Corporate> getCorporates() {
        return userData != null ? userData.corporates : new ArrayList<Corporate>();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context. If no
     * activity can handle the intent, a toast is shown instead of the exception escaping.
     */
    public void startActivitySafely(Intent intent) {
        try {
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            showToast(R.string.anfe);
        }
    }
    public int countPendingOrders() {
        int result = 0;
        for (Order order: currentOrders.values()) {
            if (order != null && order.isInProgress()) {
                ++result;
            }
        }
        return result;
    }

    public CatalogCity getCurrentCatalogCity() {
        return currentCatalogCity;
    }

    /**
     * The steps run in order: store the user, select the first corporate, set the server time, and
     * rebuild the order map. If the user has no corporates, the previously selected corporate
     * stays selected.
     */
    synchronized public void login(UserData data) {
        Log.i("App", "login");
        userData = data;
        if (!userData.corporates.isEmpty()) {
            currentCorporate = userData.corporates.get(0);
        }
        // The timestamp is in seconds, and Date expects milliseconds. For example, a timestamp of
        // 60 becomes 60000 ms.
        DateUtils.setServerTime(new Date(data.timestamp * 1000L));
        // Clears the map first so that orders from an earlier login do not remain. Each of the
        // user's order keys is then added with a null order.
        currentOrders.clear();
        for (OrderKey item: userData.orderKeys) {
            currentOrders.put(item, null);
        }
    }

    /**
     * Returns 0 when the app_id resource cannot be read.
     */
    public int getAppId() {
        try {
            return getResources().getInteger(R.integer.app_id);
        } catch (Exception e) {
            return 0;
        }
    }

    public long getCorporateId() {
        return currentCorporate != null ? currentCorporate.id : 0;
    }

    /**
     * Clears the saved credentials, then opens StartActivity. NEW_TASK together with CLEAR_TASK
     * ends the activities already in the task. userData and the selected corporate are left as
     * they are.
     */
    synchronized public void logout() {
        Log.i("App", "logout");
        clearCredentials();
        Intent i = new Intent(getApplicationContext(), StartActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public boolean isOfflineAllowed() {
        return currentCorporate == null || currentCorporate.isOfflineAllowed();
    }

    public HashMap<OrderKey, Order> getCurrentOrders() {
        return currentOrders;
    }

    public void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Trims the number and removes every character except digits, '+' and '|', then encodes it
        // for the tel: URI. For example, " +48 (12) 345-67 " becomes "+481234567".
        intent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.trim().replaceAll("[^0-9|\\+]", ""))));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(intent);
    }

    public boolean isTicketSalesEnabled() {
        return currentCorporate == null || currentCorporate.isTicketSalesEnabled();
    }

    /**
     * Creates the tracker once, from the analytics_id string. Synchronization makes concurrent
     * first calls share one Tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.analytics_id));
        }
        return tracker;
    }

    public void removeHotelAddress(HotelAddress hotelAddress) {
        if (userData == null) {
            return;
        }

        // Removal uses HotelAddress.equals, so an equal object removes the stored one.
        userData.hotelAddresses.remove(hotelAddress);
    }

    public boolean isNotificationEnabled() {
        return currentCorporate != null && currentCorporate.isNotificationEnabled();
    }

    public String getUniqueDeviceId() {
        // Joins ANDROID_ID with several Build fields and no separators. SERIAL is added only from
        // API level GINGERBREAD upward.
        String result = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        result += android.os.Build.MANUFACTURER;
        result += android.os.Build.MODEL;
        result += android.os.Build.CPU_ABI;
        result += android.os.Build.DEVICE;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            result += android.os.Build.SERIAL;
        }

        return result;
    }

    public void removeUserAddress(UserAddress userAddress) {
        if (userData == null) {
            return;
        }

        // Looks the address up by key and removes the stored entry, so a different object with the
        // same key still removes it.
        UserAddress savedAddress = findSavedAddress(userAddress.key);
        if (savedAddress != null) {
            userData.addresses.remove(savedAddress);
        }
    }

    public GeoPoint getCorporateCoordinates() {
        if (currentCorporate != null) {
            // Returns null when no corporate is selected.
            return new GeoPoint(currentCorporate.lat, currentCorporate.lng);
        }
        return null;
    }

    public boolean isPrepaymentEnabled() {
        return currentCorporate != null && currentCorporate.isPrepaymentEnabled();
    }

    public void restartApp() {
        Log.e("App", "restart");
        // Uses this package's own launch intent. CLEAR_TOP brings an existing instance of that
        // activity to the front and closes the activities above it.
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ACRA is initialized first so that failures in the rest of onCreate are reported.
        ACRA.init(this);
        Log.d("App", "onCreate");
        // Set before any other step so that code reached from here can use getInstance.
        instance = this;

        // The preferences must be opened before the credentials are read from them in the next
        // lines.
        prefs = getSharedPreferences("SHARED_PREFERENCES_QUANENOR_MOBILE_APP", Context.MODE_PRIVATE);
        credentials.phone = prefs.getString("PHONE_NUMBER", "");
        credentials.password = prefs.getString("PASSWORD", "");

        corporateLicence = getResources().getInteger(R.integer.quanenor_corporate_licence);
        getResources().getString(R.string.gcm_sender_id);

        // Override if restricted polygon dummy data is requested for test
        if (isRestrictedPolygonsTestDataEnabled()) {
            // Replaces any hotels with fixed test data when the
            // restricted_polygons_test_data_enabled resource is true.
            setHotels(HotelTestData.getTestHotels());
        }
    }

    /**
     * Returns the displayName of the first corporate with the given id, or null if none has it.
     */
    public String getCorporateNameById(long corporateId) {
        for (Corporate corporate: getCorporates()) {
            if (corporate.id == corporateId) {
                return corporate.displayName;
            }
        }
        return null;
    }

    /**
     * Requires a logged-in user, because userData is read without a null check. Returns null when
     * the first corporate is missing or null.
     */
    public String getPrimaryCorporateKey() {
        if (userData.corporates.size() > 0 && userData.corporates.get(0) != null) {
            return userData.corporates.get(0).key;
        }
        return null;
    }

    synchronized public void saveCredentials(Credentials credentials) {
        prefs.edit().putString("PHONE_NUMBER", credentials.phone).apply();
        prefs.edit().putString("PASSWORD", credentials.password).apply();
        this.credentials = credentials;
    }

    public boolean hasAnyPaymentOption() {
        // True when at least one of the booking, cash-payment or card-only flags of the current
        // corporate is set.
        return isBookingEnabled() || isCashPaymentEnabled() || isCardOnlyEnabled();
    }

    public int getUserStatus() {
        return userData == null ? 0 : userData.getUserStatus();
    }

    public void setFallbackStatus(final int status) {
        fallbackStatus = status;
    }

    public int getResolvedStatus() {
        // With no user, the status is 1. Code 3 is replaced by fallbackStatus; for example, after
        // setFallbackStatus(2), code 3 gives 2 while code 5 stays 5.
        int resolvedStatus = userData == null ? 1 : userData.getStatusCode();
        // status 3 is resolved to the stored fallback status
        if (resolvedStatus == 3) {
            resolvedStatus = fallbackStatus;
        }
        return resolvedStatus;
    }

    public String getPrimaryCorporateToken() {
        if (userData.corporates.size() > 0 && userData.corporates.get(0) != null) {
            return userData.corporates.get(0).token;
        }
        return null;
    }

    public void setCatalogCities(ArrayList<CatalogCity> catalogCities) {
        this.catalogCities = catalogCities;
    }

    public boolean isLimitedAccess() {
        return currentCorporate != null && currentCorporate.isLimitedAccess();
    }

    public String getPrimaryCorporateLabel() {
        if (userData.corporates.size() > 0 && userData.corporates.get(0) != null) {
            return userData.corporates.get(0).label;
        }
        return null;
    }

    /**
     * Leaves currentCatalogCity null unless the current corporate has a non-empty tag. Disabled
     * cities are skipped.
     */
    synchronized public void selectCatalogCity(GeoPoint location) {
        CatalogCity bestCity = null;

        if (hasCorporateTag()) {
            int shortestDistance = Integer.MAX_VALUE;
            for (CatalogCity city : catalogCities) {
                if (!city.isEnabled()) {
                    continue;
                }

                int distance = GeoUtils.distance(city.lat, city.lng, location.latitude, location.longitude);
                // A city counts only if the location lies within that city's own radius. For
                // example, city A at distance 3000 with radius 5000 beats city B at 2000 with
                // radius 1500, because B is out of range. With equal distances, the earlier city
                // wins because of the strict comparison.
                if (distance < shortestDistance && distance <= city.radius) {
                    bestCity = city;
                    shortestDistance = distance;
                }
            }
        }

        Log.d("App", "currentCatalogCity set to: " + (bestCity == null ? "null" : bestCity.name));
        currentCatalogCity = bestCity;
    }

    public boolean hasCorporateTag() {
        return !TextUtils.isEmpty(getCorporateTag());
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * location must be non-null. With no corporates, the previous selection stays.
     */
    synchronized public void selectNearestCorporate(GeoPoint location) {
        if (userData != null) {
            int shortestDistance = Integer.MAX_VALUE;
            for (Corporate corporate : userData.corporates) {
                int distance = GeoUtils.distance(corporate.lat, corporate.lng, location.latitude, location.longitude);
                // The strict comparison keeps the first of several equally near corporates. Any
                // corporate with a distance below Integer.MAX_VALUE replaces the earlier
                // selection.
                if (distance < shortestDistance) {
                    currentCorporate = corporate;
                    shortestDistance = distance;
                }
            }
            Log.d("App", "currentCorporate set to: "
                    + (currentCorporate == null ? "null" : currentCorporate.displayName + " " + currentCorporate.id));
        }
    }

    public String getCorporateTag() {
        return currentCorporate != null ? currentCorporate.getCorporateTag() : "";
    }

    public float getMapMaxScale() {
        // Zero means unset and gives 1.3.
        float factor = currentCorporate != null ? currentCorporate.getMapMaxScale() : 0;
        if (factor == 0) {
            factor = 1.3f;
        }
        return factor;
    }

    public void setUserStatus(final int status) {
        if (userData != null) {
            userData.setStatus(status);
        }
    }

    public boolean isRegistrationComplete() {
        return currentCorporate == null || currentCorporate.isRegistrationComplete();
    }

    public float getMapMinScale() {
        // Zero means unset and gives 1.1.
        float factor = currentCorporate != null ? currentCorporate.getMapMinScale() : 0;
        if (factor == 0) {
            factor = 1.1f;
        }
        return factor;
    }

    public void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isQrEnabled() {
        return currentCorporate != null && currentCorporate.isQrEnabled();
    }

    public String getUserToken2() {
        return userData != null ? userData.token2 : null;
    }

    /**
     * Does nothing when no user is logged in. The token and its validity flag are set together.
     */
    public void setUserToken(final String token2, boolean tokenValid) {
        if (userData != null) {
            userData.token2 = token2;
            userData.tokenValid = tokenValid;
        }
    }

    public boolean isBusinessEnabled() {
        return currentCorporate != null && currentCorporate.isBusinessEnabled();
    }

    public boolean isUserTokenValid() {
        return userData != null && userData.tokenValid;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getCorporateBrand() {
        return currentCorporate != null ? currentCorporate.getCorporateBrand() : "Fixy";
    }

    public ArrayList<HotelAddress> getSavedHotelAddresses() {
        return userData != null ? userData.hotelAddresses : null;
    }

    public void setFallbackCorporate(final Corporate corporate) {
        this.fallbackCorporate = corporate;
    }

    public int getMaxTickets() {
        return currentCorporate != null ? currentCorporate.getMaxTickets() : 0;
    }

    public void setInitialized(final boolean value) {
        this.initialized = value;
    }

    private boolean freeTicketsChecked = false;
    private boolean vouchersUpdated = false;
    private boolean gpsDialogShown = false;
    private GeoPoint lastPickupLocation = null;

    /**
     * The area the app serves; the map starts on its centre.
     */
    public static class Region {
        private final LatLng center;

        /**
         * Package-private, so only code in this package can create a Region. getRegion does so
         * from string resources.
         */
        Region(LatLng center) {
            this.center = center;
        }

        public LatLng getCenter() {
            return center;
        }
    }

    public UserData getCustomer() {
        return userData;
    }

    public String getGeocoderConfig() {
        return getResources().getString(R.string.geocoder_url);
    }

    public Region getRegion() {
        // Both centre coordinates are stored as string resources and parsed with
        // Double.parseDouble, so a non-numeric value throws NumberFormatException.
        return new Region(new LatLng(Double.parseDouble(getResources().getString(R.string.region_center_latitude)),
                Double.parseDouble(getResources().getString(R.string.region_center_longitude))));
    }

    public String getInfoMessage() {
        return currentCorporate != null ? currentCorporate.getInfoMessage() : "";
    }

    /**
     * Zero means unset and falls back to 1000.
     */
    public int getMaxPrice() {
        int maxPrice = currentCorporate != null ? currentCorporate.getMaxPrice() : 0;
        if (maxPrice == 0) {
            maxPrice = 1000;
        }
        return maxPrice;
    }

    /**
     * Stores the order under the key, replacing what the key held.
     */
    public void putOrder(OrderKey orderKey, Order order) {
        currentOrders.put(orderKey, order);
    }

    /**
     * The current orders screen opens by itself only while the app holds no order yet.
     */
    public boolean shouldShowCurrentOrders() {
        return currentOrders.isEmpty();
    }

    /**
     * Selects the corporate and the catalog city for the location.
     */
    public void setLastKnownLocation(GeoPoint location) {
        // The corporate must be selected first, because selectCatalogCity checks the new
        // corporate's tag.
        selectNearestCorporate(location);
        selectCatalogCity(location);
    }

    public void setLastPickupLocation(GeoPoint location) {
        lastPickupLocation = location;
    }

    /**
     * Reloads the catalog once the refresh interval has passed since the last load.
     */
    public void onActivityResumed() {
        // Converts the interval from seconds to milliseconds using long arithmetic. With the
        // default of 900 s, the catalog reloads once 900000 ms have passed since lastUpdate.
        if (System.currentTimeMillis() - getLastUpdate() >= getRefreshInterval() * 1000L) {
            refreshCatalog();
        }
    }

    public void onMainScreenCreated() {
        // Marks the app as initialized once the main screen exists.
        setInitialized(true);
    }

    public boolean isFreeTicketsChecked() {
        return freeTicketsChecked;
    }

    public void setFreeTicketsChecked(boolean value) {
        this.freeTicketsChecked = value;
    }

    public boolean isVouchersUpdated() {
        return vouchersUpdated;
    }

    public void setVouchersUpdated(boolean value) {
        this.vouchersUpdated = value;
    }

    public boolean isGpsDialogShown() {
        return gpsDialogShown;
    }

    public void setGpsDialogShown(boolean value) {
        this.gpsDialogShown = value;
    }

    public boolean isAddressToEnabled() {
        return currentCorporate == null || currentCorporate.isAddressToEnabled();
    }

    public boolean isAddressToRequired() {
        return currentCorporate != null && currentCorporate.isAddressToRequired();
    }

    public boolean isAdvancedOptionsEnabled() {
        return currentCorporate == null || currentCorporate.isAdvancedOptionsEnabled();
    }

    public boolean isArrivalTimeVisible() {
        return currentCorporate == null || currentCorporate.isArrivalTimeVisible();
    }

    public boolean isFixyEnabled() {
        return currentCorporate != null && currentCorporate.isFixyEnabled();
    }

    public boolean isFullscreen() {
        return getResources().getBoolean(R.bool.fullscreen_enabled);
    }

    public boolean isGpsDialogEnabled() {
        return getResources().getBoolean(R.bool.gps_dialog_enabled);
    }

    public boolean isOnDemand() {
        return currentCorporate != null && currentCorporate.isOnDemand();
    }

    public boolean isOtherServicesEnabled() {
        return currentCorporate != null && currentCorporate.isOtherServicesEnabled();
    }

    public boolean isPickupDateHidden() {
        return currentCorporate != null && currentCorporate.isPickupDateHidden();
    }

    public boolean isPriceAlwaysGuaranteed() {
        return currentCorporate != null && currentCorporate.isPriceAlwaysGuaranteed();
    }

    public boolean isPriceGuaranteed() {
        return currentCorporate != null && currentCorporate.isPriceGuaranteed();
    }

    public boolean isPriceGuaranteedForRoute() {
        return currentCorporate != null && currentCorporate.isPriceGuaranteedForRoute();
    }

    /**
     * Created on first use by getTracker and reused after that.
     */
    private Tracker tracker;
}
