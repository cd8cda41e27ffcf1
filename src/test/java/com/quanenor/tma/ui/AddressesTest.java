/*
 * Drives the main screen through address entry: choosing pickup and destination by tapping the
 * map, restricted areas that offer only their own suggestions, the search editor, the refine
 * dialog, and the icons that switch which field a tap fills. Each test opens a ready screen for
 * its own phone number, then reads private activity fields (addresses, markers, map, handler) by
 * reflection to check positions and state. After each test, settle lets pending callbacks finish.
 */
package com.quanenor.tma.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.quanenor.tma.Screens;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;
import com.quanenor.tma.ui.view.EditAddressView;

import java.util.concurrent.Semaphore;

import lib.taxi.common.util.GeoPoint;
import lib.taxi.core.client.http.model.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
    @After
    public void settle() {
        Screens.settle();
    }

    private static final int FROM = R.id.address_from_tv, TO = R.id.address_to_tv;
    private static final String RYNEK = "Rynek Główny 1, Kraków";
    /**
     * Each test sets this from Screens.ready, and every helper below reads from it, so the helpers
     * only work after that call.
     */
    private MainAdvancedActivity a;

    private String text(int id) {
        return Screens.text(a, id);
    }

    private String hint(int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getHint());
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void waitHint(int id, int res) {
        Screens.waitFor(() -> hint(id).equals(a.getString(res)));
    }

    private Symbol mark(String field) {
        return ReflectionHelpers.getField(a, field);
    }

    /**
     * Coordinates must agree to within 1e-6 degree, which is enough to tell a marker at the tapped
     * point from one at a suggested point.
     */
    private static void at(double lat, double lng, LatLng p) {
        assertEquals(lat, p.getLatitude(), 1e-6);
        assertEquals(lng, p.getLongitude(), 1e-6);
    }

    private CameraPosition camera() {
        return ((MapboxMap) ReflectionHelpers.getField(a, "mapboxMap")).getCameraPosition();
    }

    @Test
    public void mapTapGeocodesOrGivesUpAfterFourTries() {
        a = Screens.ready("600000101");
        // Selecting the corporate nearest to another point first gives the later check meaning: it
        // shows that the tap itself switches back to corporate 1.
        App.getInstance().selectNearestCorporate(new GeoPoint(50.0121, 20.9858));
        Semaphore hold = new Semaphore(0); // holds the app's request thread so the simulation's progress can be seen
        ((Handler) ReflectionHelpers.getField(a, "handler")).post(hold::acquireUninterruptibly);
        Screens.tapMap(a, 50.0631, 19.9396);
        // Right after the tap, the old text is cleared and the hint shows the loading string
        // before any reply arrives.
        assertEquals("", text(FROM));
        assertEquals(a.getString(R.string.address_loading), hint(FROM));
        Screens.waitFor(() -> text(FROM).equals("Floriańska 10, Kraków"));
        // Once the address is known, the marker sits at the tapped point and is fully opaque.
        at(50.0631, 19.9396, mark("addressFromSymbol").position);
        assertEquals(1f, mark("addressFromSymbol").opacity, 0);
        assertEquals(1, App.getInstance().getCorporateId());
        GeoPoint last = ReflectionHelpers.getField(App.getInstance(), "lastPickupLocation");
        assertEquals(19.9396, last.longitude, 1e-6);
        // While the request thread is held, the price simulation is still running, so the progress
        // bar is visible and the price is hidden.
        assertEquals(View.VISIBLE, shown(R.id.simulate_progress_bar));
        assertEquals(View.GONE, shown(R.id.price_tv));
        hold.release();
        Screens.waitFor(() -> shown(R.id.price_tv) == View.VISIBLE && shown(R.id.simulate_progress_bar) == View.GONE);

        // From here on, map taps fill the destination field.
        click(R.id.address_to_iv);
        long start = System.currentTimeMillis();
        Screens.tapMap(a, 55.0, 18.0);
        assertEquals(a.getString(R.string.address_loading), hint(TO));
        waitHint(TO, R.string.address_missing);
        // A point with no geocoding result is retried. Giving up takes at least 1.5 s, and after
        // 2.5 s exactly four empty results ("size :0") have been logged, so no fifth attempt
        // follows.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        Screens.waitFor(() -> System.currentTimeMillis() - start > 2500);
        assertEquals(4, ShadowLog.getLogsForTag("MainAdvancedActivity").stream()
                .filter(l -> l.msg.contains("size :0")).count());
        assertEquals(a.getString(R.string.address_missing), hint(TO));
        // The failed destination lookup leaves the pickup text unchanged.
        assertEquals("Floriańska 10, Kraków", text(FROM));
    }

    @Test
    public void restrictedAreaOffersOnlyItsSuggestions() {
        a = Screens.ready("600000102");
        Screens.tapMap(a, 50.0675, 19.9470);
        // In a restricted area the tap opens a choice that lists only the area's suggestion, and
        // the pickup keeps its previous address until an item is picked.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Pawia 5A, Kraków"}, shadowOf(choice).getItems());
        assertEquals(RYNEK, text(FROM));
        shadowOf(choice).clickOnItem(0);
        Screens.waitFor(() -> text(FROM).equals("Pawia 5A, Kraków"));
        // Picking an item opens no further dialog.
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());
        // The chosen address has type 5, and its marker goes to the suggestion's own coordinates,
        // not to the tapped point.
        assertEquals(5, ((Address) ReflectionHelpers.getField(a, "addressFrom")).type);
        at(50.0677, 19.9459, mark("addressFromSymbol").position);

        Screens.tapMap(a, 50.0665, 19.9445);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(choice, second);
        // The negative button clears the pickup: empty text, the plain pickup hint and a fully
        // transparent marker.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitHint(FROM, R.string.address_from);
        assertEquals("", text(FROM));
        assertEquals(0f, mark("addressFromSymbol").opacity, 0);
    }

    @Test
    public void editorSearchesAndClosesWithOrWithoutAChoice() {
        a = Screens.ready("600000103");
        EditAddressView editor = a.findViewById(R.id.edit_address);
        // The editor's first child is a row holding the text field and, at index 1, the button the
        // close loop clicks; its second child is the results list.
        ViewGroup row = (ViewGroup) editor.getChildAt(0);
        EditText edit = (EditText) row.getChildAt(0);
        ListView list = (ListView) editor.getChildAt(1);
        Runnable open = () -> {
            click(FROM);
            Screens.waitFor(() -> editor.getVisibility() == View.VISIBLE);
        };
        open.run();
        // Opening the editor from the pickup field prefills it with the current pickup address.
        assertEquals(RYNEK, edit.getText().toString());
        edit.setText("floriańska");
        // The search yields four results; position 2 is picked, and its address and coordinates
        // become the pickup.
        Screens.waitFor(() -> list.getCount() == 4);
        assertEquals("Floriańska 20, Kraków", list.getItemAtPosition(2).toString());
        list.performItemClick(null, 2, 2);
        Screens.waitFor(() -> editor.getVisibility() == View.GONE);
        assertEquals("Floriańska 20, Kraków", text(FROM));
        at(50.0636, 19.9400, mark("addressFromSymbol").position);

        Object chosen = ReflectionHelpers.getField(a, "addressFrom");
        // Both ways of closing, the row's button and Back, must discard the typed text: the same
        // addressFrom object stays and the field still shows the earlier choice.
        for (Runnable close : new Runnable[] {() -> row.getChildAt(1).performClick(), a::onBackPressed}) {
            open.run();
            assertEquals("Floriańska 20, Kraków", edit.getText().toString());
            edit.setText("Grodzka");
            close.run();
            Screens.waitFor(() -> editor.getVisibility() == View.GONE && shown(R.id.address_block) == View.VISIBLE);
            assertSame(chosen, ReflectionHelpers.getField(a, "addressFrom"));
            assertEquals("Floriańska 20, Kraków", text(FROM));
        }
    }

    @Test
    public void refineNeedsALocationAndKeepsIt() {
        a = Screens.ready("600000104");
        click(R.id.refine_address_from_iv);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        // The refine dialog prefills the street of the current address without its number in the
        // first field; the second field takes the new number.
        assertEquals("Rynek Główny", ((EditText) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("17");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> text(FROM).equals("Rynek Główny 17, Kraków"));
        at(50.0614, 19.9366, mark("addressFromSymbol").position);

        // A tap with no result leaves the pickup without a location, so refining is refused with a
        // toast and no new dialog opens.
        Screens.tapMap(a, 55.0, 18.0);
        waitHint(FROM, R.string.address_missing);
        click(R.id.refine_address_from_iv);
        Screens.waitFor(() -> a.getString(R.string.enter_address).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void modeIconsSwitchFieldAndCamera() {
        a = Screens.ready("600000105");
        TextView from = a.findViewById(FROM), to = a.findViewById(TO);
        // A fresh screen starts with the pickup field selected.
        assertTrue(from.isSelected() && !to.isSelected());
        click(R.id.address_to_iv);
        assertTrue(to.isSelected() && !from.isSelected());
        Screens.tapMap(a, 50.0585, 19.9383);
        Screens.waitFor(() -> text(TO).equals("Grodzka 20, Kraków"));
        // In destination mode the tap fills only the destination and its marker, and the pickup
        // keeps its address.
        at(50.0585, 19.9383, mark("addressToSymbol").position);
        assertEquals(RYNEK, text(FROM));

        click(R.id.address_from_iv);
        assertTrue(from.isSelected() && !to.isSelected());
        // Switching back to pickup moves the camera to the pickup point at zoom 17, and switching
        // to destination again recenters it on the destination.
        at(50.0614, 19.9366, camera().target);
        assertEquals(17, camera().zoom, 0);
        click(R.id.address_to_iv);
        assertTrue(to.isSelected() && !from.isSelected());
        at(50.0585, 19.9383, camera().target);
    }
}
