/*
 * Exercises App as the Robolectric application: settings read at start, credentials kept across a
 * fresh App, login and logout, saved addresses, the choice of corporate and catalog city by
 * location, and the per-key order map. corporate and user build fixtures whose fields come from
 * the id. newApp imitates a restart by running onCreate on a second App attached to the same base
 * context, so it reads the same stored data.
 */
package com.quanenor.tma.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quanenor.tma.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.net.api.account.Credentials;
import app.base.net.api.account.info.Corporate;
import app.base.net.api.account.info.HotelAddress;
import app.base.net.api.account.info.UserAddress;
import app.base.net.api.account.user.UserData;
import app.base.net.api.catalog.model.CatalogCity;
import app.net.socket.ServerAddress;
import lib.taxi.common.util.DateUtils;
import lib.taxi.common.util.GeoPoint;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.net.model.Order;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    static Corporate corporate(int id, double lat, double lng) {
        Corporate corporate = new Corporate();
        corporate.id = id;
        corporate.displayName = "C" + id;
        corporate.host = "host" + id;
        // Values derived from the id let the tests check lookups: corporate 2 gets host "host2",
        // port 1002 and URL "url2".
        corporate.port = 1000 + id;
        corporate.lat = lat;
        corporate.lng = lng;
        corporate.tag = "t" + id;
        corporate.privacyPolicyUrl = "url" + id;
        return corporate;
    }

    static UserData user(Corporate... corporates) {
        UserData data = new UserData();
        data.corporates.addAll(Arrays.asList(corporates));
        return data;
    }

    private App newApp() {
        App second = new App();
        // attach is a hidden Application method, so it is called by reflection to hand the second
        // App the same base context before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, second, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        second.onCreate();
        return second;
    }

    @Test
    public void startReadsSettingsAndSetsTestAreas() {
        assertSame(app, App.getInstance());
        assertEquals(1, app.getCorporateLicence());
        assertEquals(2, app.getHotels().size());
        assertEquals("", app.getCredentials().phone);
    }

    @Test
    public void credentialsLastAcrossStartsUntilCleared() {
        Credentials credentials = new Credentials();
        credentials.phone = "500100200";
        credentials.password = "secret";
        app.saveCredentials(credentials);
        // The password is read by a second App, so it must have been stored, not only held in
        // memory.
        assertEquals("secret", newApp().getCredentials().password);
        // clearCredentials runs on whatever App.getInstance returns now, and a further fresh App
        // confirms that the stored phone is empty again.
        App.getInstance().clearCredentials();
        assertEquals("", newApp().getCredentials().phone);
    }

    @Test
    public void loginSetsCorporateServerTimeAndOrderKeys() {
        UserData data = user(corporate(1, 50, 19), corporate(2, 51, 20));
        // The timestamp is in seconds: times 1000 it is 2000000000000 ms. DateUtils.now is
        // expected within 5 s of that, so login moves the app clock to the server's time.
        data.timestamp = 2000000000L;
        data.orderKeys.add(new OrderKey(7, 1));
        app.login(data);
        // With two corporates and no location set, the first one in the list becomes current.
        assertEquals(1, app.getCorporateId());
        long offset = DateUtils.now().getTime() - 2000000000000L;
        assertTrue(Math.abs(offset) < 5000);
        assertEquals(1, app.getCurrentOrders().size());
        // The order key from login is registered with a null order, which counts as neither active
        // nor pending.
        assertNull(app.getCurrentOrders().values().iterator().next());
        assertEquals(0, app.countActiveOrders() + app.countPendingOrders());

        app.logout();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", app.getCredentials().phone);
    }

    @Test
    public void savedAddressesAreKeptByKey() {
        app.login(user());
        UserAddress home = new UserAddress();
        home.key = "home";
        UserAddress again = new UserAddress();
        again.key = "home";
        app.addUserAddress(home);
        app.addUserAddress(again);
        // A second address with a key already present is not added: the list keeps one entry and
        // lookup returns the first object.
        assertEquals(1, app.getSavedAddresses().size());
        assertSame(home, app.findSavedAddress("home"));
        // Removal matches by key, so an object that was never stored still removes "home".
        app.removeUserAddress(again);
        assertNull(app.findSavedAddress("home"));

        HotelAddress hotel = new HotelAddress();
        hotel.name = "Grand";
        app.saveHotelAddress(hotel);
        assertEquals("Grand", app.loadHotelAddress().name);
        app.saveHotelAddress(null);
        assertNull(app.loadHotelAddress());
    }

    @Test
    public void corporatesAreChosenByLocation() {
        app.login(user());
        app.setLastKnownLocation(new GeoPoint(50.0, 20.0));
        // When login brings no corporates, the app reports id 0 and these defaults, and the
        // privacy URL stays empty until a fallback corporate supplies one.
        assertEquals(0, app.getCorporateId());
        assertEquals("pln", app.getCurrencyCode());
        assertEquals(900, app.getRefreshInterval());
        assertEquals(1.2f, app.getMapZoomFactor(), 0);
        assertEquals("", app.getPrivacyPolicyUrl());
        app.setFallbackCorporate(corporate(9, 0, 0));
        assertEquals("url9", app.getPrivacyPolicyUrl());

        Corporate first = corporate(1, 50.0, 19.0);
        Corporate twin = corporate(2, 50.0, 21.0);
        Corporate near = corporate(3, 52.0, 20.0);
        app.login(user(first, twin, near));
        assertEquals("url1", app.getPrivacyPolicyUrl());
        // (51.9, 20.0) is 0.1 degree of latitude from near, much closer than first or twin, so
        // corporate 3 is chosen.
        app.selectNearestCorporate(new GeoPoint(51.9, 20.0));
        assertEquals(3, app.getCorporateId());
        // (50.0, 20.0) is exactly one degree of longitude from both first and twin; on this tie
        // the earlier one in the list, id 1, wins.
        app.selectNearestCorporate(new GeoPoint(50.0, 20.0));
        assertEquals(1, app.getCorporateId());

        ServerAddress address = app.getCorporateAddress(2);
        assertEquals("host2", address.host);
        assertEquals(1002, address.port);
        // An id with no corporate yields an address with an empty host, not null.
        assertEquals("", app.getCorporateAddress(5).host);
    }

    @Test
    public void catalogCityMustBeEnabledAndInRange() {
        app.login(user(corporate(1, 50, 19)));
        ArrayList<CatalogCity> cities = new ArrayList<>();
        cities.add(city("Off", false, 49.3, 19.95, 10000));
        cities.add(city("Far", true, 49.5, 19.95, 1000));
        cities.add(city("On", true, 49.3, 19.95, 10000));
        app.setCatalogCities(cities);
        // The point is about 0.7 km east of Off and On and about 22 km from Far. Off is disabled
        // and Far's radius does not reach it, so On is chosen.
        app.selectCatalogCity(new GeoPoint(49.3, 19.96));
        assertEquals("On", app.getCurrentCatalogCity().name);
        // From here Far is roughly 2 km away, outside its radius of 1000, and On is about 22 km
        // away, outside 10000, so no city is current.
        app.selectCatalogCity(new GeoPoint(49.5, 19.98));
        assertNull(app.getCurrentCatalogCity());
    }

    private static CatalogCity city(String name, boolean enabled, double lat, double lng, int radius) {
        CatalogCity city = new CatalogCity();
        city.name = name;
        city.enabled = enabled;
        city.lat = lat;
        city.lng = lng;
        city.radius = radius;
        return city;
    }

    @Test
    public void addOrderKeepsOneOrderPerKey() {
        app.login(user());
        Order pending = new Order();
        pending.status.code = 1;
        Order riding = new Order();
        riding.status.code = 4;
        app.addOrder(new OrderKey(1, 1), null);
        // The key first holds null. The pending order replaces that null, but the riding order for
        // the same key does not replace a stored order, so key (1, 1) keeps pending.
        app.addOrder(new OrderKey(1, 1), pending);
        app.addOrder(new OrderKey(1, 1), riding);
        app.addOrder(new OrderKey(2, 1), riding);
        assertEquals(2, app.getCurrentOrders().size());
        assertSame(pending, app.getCurrentOrders().get(new OrderKey(1, 1)));
        // Status 4 under key (2, 1) counts as active and status 1 counts as pending, one of each.
        assertEquals(1, app.countActiveOrders());
        assertEquals(1, app.countPendingOrders());
    }
}
