/*
 * Checks the main screen's background exchanges with the server from Screens.server(). It covers
 * which orders are reported and then dropped once the server finishes them, and that the
 * free-rides dialog and voucher saving happen once per run rather than on every resume. It also
 * checks that a customer without free rides gets neither, and that picking a catalog city turns
 * the order button into a contact list that dials numbers and logs each call. Every test builds
 * its screen through Screens and ends with Screens.settle() in the @After method. The two helpers
 * read shown dialogs and the server's order keys, so assertions need no view wiring.
 */
package com.quanenor.tma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quanenor.tma.Screens;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.taxi.core.client.call.model.Contact;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.net.model.Order;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    @After
    public void settle() {
        Screens.settle();
    }

    private final StandInServer server = Screens.server();

    /**
     * Counts dialogs that are still showing and whose title equals the given text. Dismissed
     * dialogs stay in ShadowDialog's list but are skipped, and String.valueOf turns a missing
     * title into "null" instead of throwing.
     */
    private static int dialogsTitled(String title) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches the text of the server's order keys for the orderId followed by a comma, so id 700
     * does not match an entry for 7001: the text must hold "orderId":700, with the comma right
     * after the digits.
     */
    private boolean serverHolds(String customerId, long orderId) {
        return server.orderKeys(customerId).toString().contains("\"orderId\":" + orderId + ",");
    }

    @Test
    public void ordersAreReportedAndRemovedOnlyWhenConfirmed() {
        ActivityController<MainAdvancedActivity> screen = Screens.mainScreen("500100200");
        String customer = App.getInstance().getCustomer().id;
        // Both keys must be on the server first, so the later disappearance of 7002 follows
        // finishOrder and not a report that never arrived.
        Screens.waitFor(() -> serverHolds(customer, 7001) && serverHolds(customer, 7002));

        server.finishOrder(7002);
        // Order 9999 exists only locally and must survive the resume, showing that only orders the
        // server has finished are dropped.
        App.getInstance().putOrder(new OrderKey(9999, 1), new Order());
        screen.pause().resume();
        Screens.waitFor(() -> !App.getInstance().getCurrentOrders().containsKey(new OrderKey(7002, 1)));
        assertFalse(serverHolds(customer, 7002));
        assertTrue(App.getInstance().getCurrentOrders().containsKey(new OrderKey(9999, 1)));
    }

    @Test
    public void freeTicketsAndVouchersAreCheckedOncePerRun() {
        ActivityController<MainAdvancedActivity> screen = Screens.mainScreen("500100200");
        String customer = App.getInstance().getCustomer().id;
        // Waits for exactly one showing Free rides dialog together with two vouchers saved for
        // this customer; the next assertion also pins the message to three free rides.
        Screens.waitFor(() -> dialogsTitled("Free rides") == 1 && server.savedVouchers(customer).size() == 2);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> "You have 3 free rides.".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())))
                .count());
        screen.pause().resume();
        // A fixed one-second wall-clock wait gives a repeated check time to show a second dialog
        // if the resume caused one; the count must still be one afterwards.
        long end = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, dialogsTitled("Free rides"));
    }

    @Test
    public void noFreeTicketsNoVouchers() {
        Screens.ready("500000401");
        assertEquals(0, dialogsTitled("Free rides"));
        assertTrue(server.savedVouchers(App.getInstance().getCustomer().id).isEmpty());
    }

    @Test
    public void catalogCityCallsAContact() {
        MainAdvancedActivity activity = Screens.ready("500000402");
        assertEquals("Next", Screens.text(activity, R.id.order_btn));
        // The map tap waits for a positive getLastUpdate; the tapped point is then expected to
        // select the catalog city and switch the order button from Next to Show.
        Screens.waitFor(() -> App.getInstance().getLastUpdate() > 0);
        Screens.tapMap(activity, 49.2990, 19.9490);
        Screens.waitFor(() -> "Show".equals(Screens.text(activity, R.id.order_btn)));
        assertEquals("Zakopane", App.getInstance().getCurrentCatalogCity().name);
        assertEquals(activity.getString(R.string.corporates_catalog), Screens.text(activity, R.id.arrival_time_tv));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.footer_block).getVisibility());

        // Expected dial URIs in the dialog's item order; the plus sign of each number appears
        // percent-encoded as %2B in the intent data string.
        String[] dialed = {"tel:%2B48182011112", "tel:%2B48182022222"};
        for (int item = 0; item < 2; item++) {
            activity.findViewById(R.id.bottom_bar_layout).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent[] dial = new Intent[1];
            // The one-element array carries the started intent out of the lambda, which may only
            // capture effectively final locals.
            Screens.waitFor(() -> (dial[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
            assertEquals(dialed[item], dial[0].getDataString());
        }
        // Each of the two contact choices must also reach the server, giving exactly two call
        // requests.
        assertEquals(2, server.callRequests().size());
        // A contact with id 99 is appended, so the dialog's third item is one the server has no
        // entry for; choosing it must show the error_unknown toast and leave the catalog city set.
        Contact unknown = new Contact();
        unknown.id = 99;
        App.getInstance().getCurrentCatalogCity().contacts.add(unknown);
        activity.findViewById(R.id.bottom_bar_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.waitFor(() -> activity.getString(R.string.error_unknown).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(App.getInstance().getCurrentCatalogCity());
    }
}
