/*
 * Drives the main screen through its order options: selection type, pickup date, extra services,
 * the fixy block, the order button's chain of checks, location and GPS handling, and layout
 * choices made from corporate flags. Each test calls open, which logs in, applies flags to the
 * first corporate before the screen is built, and swaps the activity's handler for one that
 * records every SimulateRunnable into sims. Actions that trigger a price simulation run through
 * sim, which waits until a new simulation is recorded and the progress bar is hidden, so later
 * assertions read finished results. The one-line helpers only shorten view, string and dialog
 * access.
 */
package com.quanenor.tma.ui;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static com.quanenor.tma.Screens.*;
import static com.quanenor.tma.jadymy.R.id.*;
import static com.quanenor.tma.jadymy.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.*;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import app.base.net.api.account.info.Corporate;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.quanenor.tma.Screens;
import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.*;
import java.util.*;
import java.util.function.Consumer;
import lib.taxi.common.util.DateUtils;
import lib.taxi.core.client.net.SimulateRunnable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest {
    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Every SimulateRunnable posted through the replaced handler, in send order. It is never
     * cleared, so sim compares sizes, and repeated open calls within one test keep adding to it.
     */
    private final List<Object> sims = new ArrayList<>();
    private ActivityController<MainAdvancedActivity> ctl;
    private MainAdvancedActivity a;
    private Corporate co;

    /**
     * The flags run between reading the first corporate and building MainAdvancedActivity, so the
     * screen sees them during setup. The replacement handler shares the old handler's looper and
     * only records before delegating to super. It is installed after setup, so simulations sent
     * during setup are not recorded. The final wait needs a pickup address, a pickup symbol and no
     * visible progress bar.
     */
    private void open(String phone, Consumer<Corporate> flags) {
        storeCredentials(phone, "pw");
        launch();
        Intent i = nextStarted();
        flags.accept(co = App.getInstance().getCorporates().get(0));
        a = (ctl = Robolectric.buildActivity(MainAdvancedActivity.class, i).setup()).get();
        setField(a, "handler", new Handler(((Handler) getField(a, "handler")).getLooper()) { // records each simulation sent
            @Override
            public boolean sendMessageAtTime(Message m, long t) {
                if (m.getCallback() instanceof SimulateRunnable) sims.add(m.getCallback());
                return super.sendMessageAtTime(m, t);
            }
        });
        waitFor(() -> t(address_from_tv).length() > 0 && getField(a, "addressFromSymbol") != null && quiet());
    }

    /**
     * Anything but VISIBLE counts as quiet, so both INVISIBLE and GONE pass.
     */
    private boolean quiet() { return vis(simulate_progress_bar) != VISIBLE; }

    /**
     * The count is taken before the action, so only a simulation sent after it satisfies the wait;
     * with n at 3, the wait needs at least 4 recorded simulations and a hidden progress bar.
     */
    private void sim(Runnable action) {
        int n = sims.size();
        action.run();
        waitFor(() -> sims.size() > n && quiet());
    }

    private View v(int id) { return a.findViewById(id); }
    private String t(int id) { return text(a, id); }
    private String s(int id) { return a.getString(id); }
    private int vis(int id) { return v(id).getVisibility(); }
    private void is(int str, int id) { assertEquals(s(str), t(id)); }
    private void tap(int id) { v(id).performClick(); }
    private void order() { tap(bottom_bar_layout); }
    private AlertDialog last() { return ShadowAlertDialog.getLatestAlertDialog(); }
    private void dlg(int id) { assertEquals(s(id), shadowOf(last()).getTitle().toString()); }
    private void press(int button) { last().getButton(button).performClick(); }
    /**
     * Idling the main looper first lets posted work start its activity before the shadow is asked;
     * the result is null when nothing was started.
     */
    private Intent next() { ShadowLooper.idleMainLooper(); return shadowOf(a).getNextStartedActivity(); }
    /**
     * Reads a private field of the most recently recorded simulation by reflection; with nothing
     * recorded the index is -1 and the call fails.
     */
    private Object lastSim(String field) { return getField(sims.get(sims.size() - 1), field); }
    /**
     * Formats one summary line with new_order_label, the label text and the value, ending in a
     * newline to match how orderButton joins the new-order screen's lines.
     */
    private String ln(int label, Object value) { return a.getString(new_order_label, s(label), value) + "\n"; }

    /**
     * Item 1 of the selection type dialog is the cheapest-taxi option, as the selectionType test
     * asserts.
     */
    private void cheapest() {
        tap(selection_type_block);
        sim(() -> shadowOf(last()).clickOnItem(1));
    }

    private void date(int button) {
        tap(pickup_date_block);
        sim(() -> press(button));
    }

    private void destination() {
        tap(address_to_iv);
        sim(() -> tapMap(a, 50.071, 19.937));
    }

    /**
     * The details text is set before the spinner selection, because the selection is what sends
     * the simulation, which must already carry door 2.
     */
    private void services(int type) {
        ViewGroup o = (ViewGroup) v(services_view);
        ((EditText) o.getChildAt(1)).setText("door 2");
        sim(() -> ((Spinner) o.getChildAt(0)).setSelection(type));
    }

    /**
     * Counts every dialog shown during the test with that title, dismissed ones included; the + ""
     * turns a null title into "null".
     */
    private long count(int title) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> s(title).equals(shadowOf(d).getTitle() + "")).count();
    }

    @Test
    public void selectionType() {
        open("700000101", c -> {});
        cheapest();
        assertEquals(s(cheapest_taxi), shadowOf(last()).getItems()[1]);
        is(cheapest_taxi, selection_type_tv);
        // The cheapest choice reaches the simulation as selectionType 2. Once a later pickup is
        // confirmed with the positive button, tapping the selection type block shows the warning
        // instead of the list.
        assertEquals(2, lastSim("selectionType"));
        date(BUTTON_POSITIVE);
        tap(selection_type_block);
        dlg(selection_type_not_available_warning);
    }

    @Test
    public void pickupDate() {
        open("700000102", c -> {});
        cheapest();
        tap(pickup_date_block);
        // The dialog's first child holds the date picker and then the time picker. Months are
        // zero-based in both DatePicker and GregorianCalendar, so 4 is the fifth month in both the
        // input and the expected text.
        ViewGroup p = (ViewGroup) ((ViewGroup) shadowOf(last()).getView()).getChildAt(0);
        ((DatePicker) p.getChildAt(0)).updateDate(2031, 4, 6);
        TimePicker tp = (TimePicker) p.getChildAt(1);
        tp.setHour(9);
        tp.setMinute(15);
        sim(() -> press(BUTTON_POSITIVE));
        assertEquals(DateUtils.formatDate(a, new GregorianCalendar(2031, 4, 6, 9, 15).getTime()), t(pickup_date_tv));
        // Confirming a later pickup resets the selection type to nearest taxi and shows the
        // term-order label; the neutral button then restores as soon as possible and the arrival
        // text.
        is(nearest_taxi, selection_type_tv);
        is(term_order, arrival_time_tv);
        date(BUTTON_NEUTRAL);
        is(as_soon_as_possible, pickup_date_tv);
        assertTrue(t(arrival_time_tv).startsWith(s(arrival_time)));
    }

    @Test
    public void otherServices() {
        open("700000103", c -> c.otherServicesEnabled = true);
        cheapest();
        destination();
        services(1);
        assertEquals("1", lastSim("serviceType"));
        assertEquals("door 2", lastSim("serviceDetails"));
        assertEquals("16.00 pln", t(price_tv)); // 8 + 3/km * 1.07 km + 5 = 16.20
    }

    @Test
    public void fixy() {
        open("700000104", c -> {});
        // The first open lacks fixyEnabled, so the block stays hidden. The second open sets the
        // flag and builds a new screen, replacing a, ctl and co.
        assertEquals(GONE, vis(lite_view));
        open("700000114", c -> c.fixyEnabled = true);
        // Child 0 of lite_view holds the choice buttons and child 1 the price text. The second
        // button starts checked, and the price has whole units with .00. Ordering without a
        // destination is refused, and choosing the first button makes the arrival text the arrival
        // label plus that price. The started order then carries fixy_mode 1, and a later pickup
        // turns the price into the unknown string.
        ViewGroup f = (ViewGroup) v(lite_view), b = (ViewGroup) f.getChildAt(0);
        TextView r = (TextView) f.getChildAt(1);
        assertEquals(VISIBLE, f.getVisibility());
        assertTrue(((Checkable) b.getChildAt(1)).isChecked());
        assertTrue(r.getText().toString().matches("\\d+\\.00 pln"));
        order();
        dlg(destination_address_required);
        b.getChildAt(0).performClick();
        assertEquals(t(arrival_time_tv), s(arrival_time) + r.getText());
        order();
        assertEquals(1, next().getIntExtra("fixy_mode", 0));
        date(BUTTON_POSITIVE);
        assertEquals(s(unknown), r.getText().toString());
    }

    @Test
    public void orderButton() {
        // Each order tap meets the next unmet rule in turn: pickup required, destination required,
        // a chosen taxi with a later pickup, no network, then the on-demand acceptance dialog.
        open("700000105", c -> c.fixyEnabled = c.otherServicesEnabled = true);
        tapMap(a, 50.0675, 19.947); // restricted area: cancelling its choice clears the pickup
        press(BUTTON_NEGATIVE);
        // Takes whatever the cancel started, so the later null checks see only starts caused by
        // order taps.
        next();
        order();
        dlg(pickup_address_required);
        sim(() -> tapMap(a, 50.0614, 19.9366));
        order();
        dlg(destination_address_required);
        destination();
        date(BUTTON_POSITIVE);
        // Child 0 of taxi_info is the taxi list and child 1 its confirm control. Picking a taxi
        // while a later pickup is set leads to the cannot_select_taxi_for_term_order refusal.
        ViewGroup ti = (ViewGroup) v(taxi_info), list = (ViewGroup) ti.getChildAt(0);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        sim(() -> ti.getChildAt(1).performClick());
        order();
        dlg(cannot_select_taxi_for_term_order);
        date(BUTTON_NEUTRAL);
        services(2);
        // With the active network info set to null the order tap starts nothing; the saved info is
        // put back before the next tap.
        var cm = a.getSystemService(ConnectivityManager.class);
        var net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        order();
        assertNull(next());
        shadowOf(cm).setActiveNetworkInfo(net);
        // With onDemand set, the tap first asks for acceptance: the negative button starts nothing
        // and the positive one starts NewOrderAdvancedActivity. With the flag cleared, the tap
        // starts that screen directly.
        co.onDemand = true;
        order();
        dlg(new_order_acceptance);
        press(BUTTON_NEGATIVE);
        assertNull(next());
        order();
        press(BUTTON_POSITIVE);
        assertEquals(NewOrderAdvancedActivity.class.getName(), next().getComponent().getClassName());
        co.onDemand = false;
        order();
        // The started intent builds the new-order screen, whose content's first child lists one
        // TextView per summary line. The fixy choice is never changed in this test and shows as 2,
        // and the service type and details come from services(2).
        Activity n = Robolectric.buildActivity(NewOrderAdvancedActivity.class, next()).setup().get();
        ViewGroup l = (ViewGroup) ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0);
        String shown = "";
        for (int k = 0; k < l.getChildCount(); k++) shown += ((TextView) l.getChildAt(k)).getText() + "\n";
        assertEquals(ln(address_from, t(address_from_tv)) + ln(new_order_address_to, t(address_to_tv))
                + ln(new_order_pickup_date, s(as_soon_as_possible)) + ln(selection_type, s(new_order_selected_taxi))
                + ln(new_order_selected_taxi, t(selection_type_tv)) + ln(new_order_fixy_mode, 2)
                + ln(new_order_service_type, 2) + ln(new_order_service_details, "door 2"), shown);
    }

    @Test
    public void mapAndGps() {
        String settings = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        open("700000106", c -> {});
        // Without the location permission, the first tap shows my_location_error and next() takes
        // any started activity. After ACCESS_FINE_LOCATION is granted and a last known gps
        // location is set, the tap must move the camera exactly there.
        var lm = shadowOf(a.getSystemService(LocationManager.class));
        tap(my_location);
        next();
        assertEquals(s(my_location_error), ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location("gps");
        l.setLatitude(50.0622);
        l.setLongitude(19.938);
        lm.setLastKnownLocation("gps", l);
        tap(my_location);
        MapboxMap map = getField(a, "mapboxMap");
        assertEquals(50.0622, map.getCameraPosition().target.getLatitude(), 0);
        assertEquals(19.938, map.getCameraPosition().target.getLongitude(), 0);
        // Disabling gps and resuming shows the gps_disabled_tv label and the gps_is_disabled
        // dialog, whose positive button opens the location settings. A second resume must not show
        // the dialog again: count includes dismissed dialogs, so 1 means a single display over
        // both resumes. The label still opens the settings.
        lm.setProviderEnabled("gps", false);
        ctl.pause().resume();
        assertEquals(VISIBLE, vis(gps_disabled_tv));
        dlg(gps_is_disabled);
        press(BUTTON_POSITIVE);
        assertEquals(settings, next().getAction());
        ctl.pause().resume();
        assertEquals(1, count(gps_is_disabled));
        tap(gps_disabled_tv);
        assertEquals(settings, next().getAction());
    }

    @Test
    public void theRest() {
        open("700000107", c -> {});
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, so no orientation is forced, and the fullscreen
        // flag must be absent.
        assertEquals(-1, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // onDemand and an info message show the message, set the order button to order_now and
        // hide the footer. gps_disabled_tv then has no ABOVE anchor and aligns to the parent
        // bottom.
        open("700000108", c -> { c.onDemand = true; c.infoMessage = "Road works"; });
        assertEquals("Road works", t(info_message_tv));
        assertEquals(VISIBLE, vis(info_message_tv));
        is(order_now, order_btn);
        assertEquals(GONE, vis(footer_block));
        int[] rules = ((RelativeLayout.LayoutParams) v(gps_disabled_tv).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ABOVE]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Two new_address_selection dialogs have appeared by this point. After a new App is
        // created and the screen opened again, the count must stay 2, so no further one is shown.
        assertEquals(2, count(new_address_selection));
        press(BUTTON_POSITIVE);
        next();
        App app = new App(); // a new start of the app
        // attach is invoked by reflection on Application with the current base context, so the new
        // App has a context before onCreate.
        callInstanceMethod(Application.class, app, "attach", ClassParameter.from(Context.class, a.getApplication().getBaseContext()));
        app.onCreate();
        open("700000109", c -> {});
        assertEquals(2, count(new_address_selection));
    }
}
