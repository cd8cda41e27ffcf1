/*
 * Checks how the main screen turns simulation replies, taxi polls and order data into what it
 * shows. Some tests feed hand-built SimulateReply objects straight into an inner SimulateTask's
 * onResult or onError and read labels through shown, which yields null for hidden views. Others
 * set the first corporate's port to 1, under which no data arrives, then restore it and advance
 * the main looper with pass to watch polling recover, stop while paused and never stack. Corporate
 * flags and activity fields changed mid-test persist for the later steps of that test, so step
 * order matters.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenor.tma.Screens;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.service.OrdersPoller;
import com.quanenor.tma.service.TaxisPoller;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.net.api.account.info.Corporate;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.net.model.Order;
import lib.taxi.core.client.net.reply.SimulateReply;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    @After
    public void settle() {
        Screens.settle();
    }


    /**
     * Returns the label text only while the view is VISIBLE, so null covers both INVISIBLE and
     * GONE, and asserting null checks that the label is hidden.
     */
    private static String shown(MainAdvancedActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? Screens.text(activity, id) : null;
    }

    /**
     * Skips the network: the reply is built by hand and passed to onResult of a new SimulateTask
     * for the given order. The waitFor with an always-true condition runs before any view is read.
     */
    private static void reply(MainAdvancedActivity activity, Order order, int status, double price, int arrival) {
        SimulateReply reply = new SimulateReply();
        reply.status = status;
        reply.price = price;
        reply.arrivalTime = arrival;
        activity.new SimulateTask(order).onResult(reply);
        Screens.waitFor(() -> true);
    }

    /**
     * For an immediate order pickupDate is the very same Date object as orderDate; for a later
     * pickup it is a separately created Date.
     */
    private static Order order(boolean term) {
        Order order = new Order();
        order.orderDate = new Date();
        order.pickupDate = term ? new Date() : order.orderDate;
        return order;
    }

    @Test
    public void simulationShowsArrivalAndPrice() {
        MainAdvancedActivity activity = Screens.ready("500000501");
        assertTrue(shown(activity, R.id.arrival_time_tv).matches("Arrival: \\d+ min"));
        assertTrue(shown(activity, R.id.price_tv).matches("\\d+[.,]\\d\\d pln"));
        assertEquals("Estimated price", shown(activity, R.id.estimated_price_tv));
    }

    @Test
    public void statusOneBranches() {
        MainAdvancedActivity activity = Screens.ready("500000502");
        Corporate corporate = App.getInstance().getCorporates().get(0);
        // With status 1 and arrivalTime 90, the arrival reads 2 min and the price reads 12.34 with
        // two decimals in the default locale. The same reply with a later pickup shows Later
        // pickup and 13.00, and a price of 1000.5 shows To be determined.
        reply(activity, order(false), 1, 12.34, 90);
        assertEquals("Arrival: 2 min", shown(activity, R.id.arrival_time_tv));
        assertEquals(String.format("%.2f pln", 12.34), shown(activity, R.id.price_tv));
        reply(activity, order(true), 1, 12.34, 90);
        assertEquals("Later pickup", shown(activity, R.id.arrival_time_tv));
        assertEquals(String.format("%.2f pln", 13.0), shown(activity, R.id.price_tv));
        reply(activity, order(false), 1, 1000.5, 90);
        assertEquals("To be determined", shown(activity, R.id.price_tv));
        // priceAlwaysGuaranteed stays true for the rest of the test. With serviceType 1 the price
        // shows as 12.00 and the estimated-price label is hidden; with serviceType 0 that label
        // reads Guaranteed price.
        corporate.priceAlwaysGuaranteed = true;
        ReflectionHelpers.setField(activity, "serviceType", 1);
        reply(activity, order(false), 1, 12.34, 90);
        assertEquals(String.format("%.2f pln", 12.0), shown(activity, R.id.price_tv));
        assertEquals(null, shown(activity, R.id.estimated_price_tv));
        ReflectionHelpers.setField(activity, "serviceType", 0);
        reply(activity, order(false), 1, 12.34, 90);
        assertEquals("Guaranteed price", shown(activity, R.id.estimated_price_tv));
        // Hiding the arrival time shows the enter-destination prompt instead. With the destination
        // address disabled, the price label carries the arrival of 2 min and the arrival label
        // reads arrival, and an arrivalTime of -1 shows No free taxi.
        corporate.arrivalTimeVisible = false;
        reply(activity, order(false), 1, 12.34, 90);
        assertEquals(null, shown(activity, R.id.arrival_time_tv));
        assertTrue(shown(activity, R.id.simulate_enter_dest_address_tv) != null);
        corporate.arrivalTimeVisible = true;
        corporate.addressToEnabled = false;
        reply(activity, order(false), 1, 12.34, 90);
        assertEquals("2 min", shown(activity, R.id.price_tv));
        assertEquals("arrival", shown(activity, R.id.arrival_time_tv));
        reply(activity, order(false), 1, 12.34, -1);
        assertEquals("No free taxi", shown(activity, R.id.arrival_time_tv));
    }

    @Test
    public void otherStatusesAndConnectionErrors() {
        MainAdvancedActivity activity = Screens.ready("500000503");
        // Status 3 reads as no free taxi and statuses 2 and 4 as wrong_preference_error; onError
        // with code 2 shows the connection-error label and hides the price.
        reply(activity, order(false), 3, 0, -1);
        assertEquals("No free taxi", shown(activity, R.id.arrival_time_tv));
        for (int status : new int[] {2, 4}) {
            reply(activity, order(false), status, 0, -1);
            assertEquals(activity.getString(R.string.wrong_preference_error), shown(activity, R.id.arrival_time_tv));
        }
        activity.new SimulateTask(order(false)).onError(2);
        Screens.waitFor(() -> shown(activity, R.id.simulate_connection_error_tv) != null);
        assertEquals(null, shown(activity, R.id.price_tv));
    }

    /**
     * Counts only symbols on the activity's symbolManager whose icon is icon-image-taxi.
     */
    private static long taxiSymbols(MainAdvancedActivity activity) {
        SymbolManager symbols = ReflectionHelpers.getField(activity, "symbolManager");
        return symbols.symbols.stream().filter(s -> "icon-image-taxi".equals(s.icon)).count();
    }

    /**
     * Advances the main looper clock in 100 ms steps with a 10 ms real sleep after each, giving
     * other threads real time between steps. millis is rounded up to whole steps, so 150 gives two
     * steps and 100 gives one.
     */
    private static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void taxisArePolledDrawnAndChosen() throws InterruptedException {
        Screens.storeCredentials("500000504", "pw");
        Screens.launch();
        Intent main = Screens.nextStarted();
        Corporate corporate = App.getInstance().getCorporates().get(0);
        int port = corporate.port;
        // With port 1 set before the screen is built, one simulated second draws no taxis. After
        // the real port returns all 8 are drawn, and the camera at zoom 8 around the given point
        // leaves 2 of them.
        corporate.port = 1;
        ActivityController<MainAdvancedActivity> screen = Robolectric.buildActivity(MainAdvancedActivity.class, main).setup();
        MainAdvancedActivity activity = screen.get();
        pass(1000);
        assertEquals(0, taxiSymbols(activity));
        corporate.port = port;
        Screens.waitFor(() -> taxiSymbols(activity) == 8);
        MapboxMap map = ReflectionHelpers.getField(activity, "mapboxMap");
        map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(50.06, 19.94)).zoom(8).build());
        Screens.waitFor(() -> taxiSymbols(activity) == 2);

        // Choosing the first listed taxi and confirming puts its name in the selection label and
        // sets selectionType 3. A simulation then runs, and its price must show.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.taxi_info)).getChildAt(0);
        list.getChildAt(0).performClick();
        ((ViewGroup) activity.findViewById(R.id.taxi_info)).getChildAt(1).performClick();
        assertEquals("Taxi 12 Skoda Octavia", Screens.text(activity, R.id.selection_type_tv));
        assertEquals(3, (int) ReflectionHelpers.getField(activity, "selectionType"));
        Screens.waitFor(() -> activity.findViewById(R.id.simulate_progress_bar).getVisibility() != View.VISIBLE);
        assertTrue(shown(activity, R.id.price_tv) != null);

        // After a pause and resume, 60 steps of 100 ms check that the taxis handler never queues
        // more than one TaxiPollTask. Polls then fail for 6 s with port 1, and the screen is
        // paused before the port is restored. Over 12 s while paused, the taxiSymbols field must
        // remain the very same object, so nothing is redrawn.
        screen.pause().resume();
        for (int i = 0; i < 60; i++) {
            pass(100);
            assertTrue(queuedPolls(activity) <= 1);
        }
        corporate.port = 1;
        pass(6000);
        screen.pause();
        corporate.port = port;
        Object drawn = ReflectionHelpers.getField(activity, "taxiSymbols");
        pass(12000);
        assertTrue(drawn == ReflectionHelpers.getField(activity, "taxiSymbols"));
    }

    /**
     * Dumps the taxis handler's queue to text and counts TaxiPollTask mentions. The -1 limit keeps
     * trailing empty pieces, so a dump ending in the name, such as xTaxiPollTask, splits into two
     * pieces and counts 1 instead of 0.
     */
    private static int queuedPolls(MainAdvancedActivity activity) {
        StringBuilder dump = new StringBuilder();
        ((Handler) ReflectionHelpers.getField(activity, "taxisHandler")).dump(dump::append, "");
        return dump.toString().split("TaxiPollTask", -1).length - 1;
    }

    @Test
    public void pollersPollOnlyWhileResumed() throws InterruptedException {
        Screens.ready("500100200");
        // Key 7001 is stored with a null order; the final assertion expects a fetched order with
        // orderId 7001 under it.
        App.getInstance().putOrder(new OrderKey(7001, 1), null);
        AtomicInteger taxis = new AtomicInteger();
        AtomicInteger orders = new AtomicInteger();
        // Standalone pollers with counting callbacks: 31 simulated seconds while resumed must give
        // at least 6 taxi replies and 2 order replies. 31 seconds while paused may add at most one
        // more of each, leaving room for a request already under way.
        TaxisPoller taxisPoller = new TaxisPoller(App.getInstance(), reply -> taxis.incrementAndGet(), "test");
        OrdersPoller ordersPoller = new OrdersPoller(App.getInstance(), reply -> orders.incrementAndGet(), "test");
        taxisPoller.resume();
        ordersPoller.resume();
        pass(31000);
        assertTrue(taxis.get() >= 6 && orders.get() >= 2);
        taxisPoller.pause();
        ordersPoller.pause();
        int taxisBefore = taxis.get();
        int ordersBefore = orders.get();
        pass(31000);
        assertTrue(taxis.get() <= taxisBefore + 1 && orders.get() <= ordersBefore + 1);
        assertEquals(7001, App.getInstance().getCurrentOrders().get(new OrderKey(7001, 1)).orderId);
    }

    @Test
    public void orderDataIsRetriedAfterAConnectionError() {
        MainAdvancedActivity activity = Screens.ready("500100200");
        Corporate corporate = App.getInstance().getCorporates().get(0);
        int port = corporate.port;
        // With port 1 the first request of the task cannot succeed. OrderDataTask.run is called on
        // the test thread after the order is removed, and the wait after restoring the port only
        // ends once a later attempt has fetched it.
        corporate.port = 1;
        OrderKey key = new OrderKey(7001, 1);
        App.getInstance().getCurrentOrders().remove(key);
        activity.new OrderDataTask(key).run();
        corporate.port = port;
        Screens.waitFor(() -> App.getInstance().getCurrentOrders().get(key) != null);
    }

    @Test
    public void ordersAreFetchedShownAndCounted() {
        // For this customer the main screen starts CurrentOrdersActivity by itself. That screen is
        // built from the intent, and its lines are read from the first child of its scroll view;
        // two orders are expected, one counted as active and one as pending.
        MainAdvancedActivity activity = Screens.mainScreen("500100300").get();
        Intent[] shown = new Intent[1];
        Screens.waitFor(() -> (shown[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CurrentOrdersActivity.class.getName(), shown[0].getComponent().getClassName());
        ViewGroup scroll = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(CurrentOrdersActivity.class, shown[0])
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup lines = (ViewGroup) scroll.getChildAt(0);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            listed.append(((TextView) lines.getChildAt(i)).getText()).append('\n');
        }
        assertTrue(listed.toString().contains("Floriańska 1, Kraków → Grodzka 1, Kraków (waiting)\n"));
        assertTrue(listed.toString().contains("Rynek Główny 1, Kraków → Floriańska 45, Kraków (in progress)\n"));
        assertEquals(2, App.getInstance().getCurrentOrders().size());
        assertEquals(1, App.getInstance().countActiveOrders());
        assertEquals(1, App.getInstance().countPendingOrders());
    }

    @Test
    public void anotherProtocolVersionAsksForAnUpdateOnce() {
        MainAdvancedActivity activity = Screens.ready("500000506");
        // Protocol version 5 is set for two simulations, and the finally block puts back 4 even if
        // the wait fails, so later tests see the usual version. Only one Update required dialog
        // may be showing, and its positive button opens the market details page for the app's
        // package.
        Screens.server().setProtocolVersion(5);
        try {
            activity.new SimulateTask(order(false)).run();
            activity.new SimulateTask(order(false)).run();
            Screens.waitFor(() -> "Update required".equals(String.valueOf(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            Screens.server().setProtocolVersion(4);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && "Update required".equals(String.valueOf(shadowOf(d).getTitle()))).count());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] store = new Intent[1];
        Screens.waitFor(() -> (store[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
        assertEquals("market://details?id=com.quanenor.tma.jadymy", store[0].getDataString());
    }
}
