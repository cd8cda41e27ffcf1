/*
 * Runs the main booking screen: a Mapbox map with pickup and destination markers and live taxi
 * markers, address entry by map tap, editor or refine dialog, a trip simulation that shows arrival
 * time and price, and the hand-off to the new-order screen or a corporate contacts dialog. The
 * screen's state is held in fields: the two addresses, addressMode, pickupDate, selectionType,
 * selectedTaxi, serviceType and fixyMode. Each setter for that state ends in simulateOrder, which
 * builds an Order and posts a SimulateTask whose reply is rendered on the UI thread. Network work
 * runs on two background HandlerThreads: one for order syncing, deletion and simulation, and one
 * for a self-rescheduling taxi poll chain gated by taxisPolling. onCreate builds the views and
 * map, onResume starts location, polling and order sync, and onPause stops them again.
 */
package com.quanenor.tma.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import app.base.net.api.account.info.Corporate;
import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.service.OrdersPoller;
import com.quanenor.tma.service.TaxisPoller;
import com.quanenor.tma.ui.view.Drawer;
import com.quanenor.tma.ui.view.EditAddressView;
import com.quanenor.tma.ui.view.FixyView;
import com.quanenor.tma.ui.view.OtherServicesView;
import com.quanenor.tma.ui.view.TaxiInfoView;

import lib.taxi.common.geo.AddressGeocoder;
import lib.taxi.common.geo.filter.AddressFilter;
import lib.taxi.common.geo.filter.model.AddressSuggestion;
import lib.taxi.common.ui.dialog.AddressChoiceDialog;
import lib.taxi.common.ui.dialog.CorporateContactsDialog;
import lib.taxi.common.ui.dialog.MessageDialog;
import lib.taxi.common.ui.dialog.PickupDateDialog;
import lib.taxi.common.ui.dialog.RefineAddressDialog;
import lib.taxi.common.ui.dialog.SelectionTypeDialog;
import lib.taxi.common.util.DateUtils;
import lib.taxi.common.util.GeoPoint;
import lib.taxi.common.util.LocationProvider;
import lib.taxi.common.util.NetworkUtils;
import lib.taxi.common.util.NewOrderLauncher;
import lib.taxi.common.util.OrderUtils;
import lib.taxi.common.util.format.PriceFormatter;
import lib.taxi.core.client.call.model.Contact;
import lib.taxi.core.client.call.task.CallRequestTask;
import lib.taxi.core.client.http.OrdersApi;
import lib.taxi.core.client.http.model.Address;
import lib.taxi.core.client.http.model.OrderKey;
import lib.taxi.core.client.http.model.Voucher;
import lib.taxi.core.client.http.response.ApiResponse;
import lib.taxi.core.client.http.task.SaveVouchersTask;
import lib.taxi.core.client.net.GetOrderDataRunnable;
import lib.taxi.core.client.net.GetOrdersRunnable;
import lib.taxi.core.client.net.GetTaxisRunnable;
import lib.taxi.core.client.net.SimulateRunnable;
import app.net.socket.ServerAddress;
import app.net.socket.SocketClient;
import lib.taxi.core.client.net.model.Order;
import lib.taxi.core.client.net.model.OrderPreferences;
import lib.taxi.core.client.net.model.Taxi;
import lib.taxi.core.client.net.model.TaxiPosition;
import lib.taxi.core.client.net.reply.OrderDataReply;
import lib.taxi.core.client.net.reply.OrdersReply;
import lib.taxi.core.client.net.reply.SimulateReply;
import lib.taxi.core.client.net.reply.TaxisReply;
import lib.taxi.core.client.promo.task.FreeTicketsTask;
import lib.taxi.core.client.promo.task.VouchersTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainAdvancedActivity extends FragmentActivity implements SocketClient.Listener {
    /**
     * Both handlers are bound to background HandlerThreads started in onCreate. handler carries
     * the order sync, delete and simulation runnables one after another, while taxisHandler
     * carries only the taxi poll chain, so a slow simulation does not hold up a poll.
     */
    private Handler handler = null;
    private Handler taxisHandler = null;
    private HandlerThread handlerThread = null;
    private HandlerThread taxisHandlerThread = null;
    private OrdersPoller ordersService = null;
    private TaxisPoller taxisService = null;
    private Animation fadeLoopAnimation;
    private TextView addressFromText;
    private TextView addressToText;
    private TextView selectionTypeText;
    private TextView pickupDateText;
    private TextView arrivalTimeText;
    private TextView estimatedPriceText;
    private TextView priceText;
    private TextView connectionErrorText;
    private TextView enterAddressText;
    private TextView enterDestAddressText;
    private TextView gpsDisabledText;
    private TextView seePriceInfoText;
    private TextView infoMessageText;
    private Button orderButton;
    private View mapBlock;
    private View mapErrorBlock;
    private View addressBlock;
    private View footerBlock;
    private View pickupDateBlock;
    private View selectionTypeBlock;
    private View simulateProgressBar;
    private View topBarLayout;
    private View bottomBarLayout;
    private View myLocationButton;
    private View addressToBlock;
    private LocationComponent locationComponent;
    private SymbolManager symbolManager;
    private Symbol addressFromSymbol;
    private Symbol addressToSymbol;
    /**
     * Markers from the last showTaxis call, either vehicles or corporations. The list is null when
     * no such markers are on the map, and it is replaced as a whole on each call.
     */
    private List<Symbol> taxiSymbols = null;
    private EditAddressView editAddressView;
    private ImageView addressFromIcon;
    private ImageView addressToIcon;
    private DrawerLayout drawerLayout;
    private Drawer drawer;
    private FixyView fixyView;
    private OtherServicesView otherServicesView;
    /**
     * 0 means no extra service is picked in OtherServicesView. SimulateTask sends it as an empty
     * string in that case and as its decimal text otherwise, and a non-zero value switches the
     * price display to the rounded server price.
     */
    private int serviceType = 0;
    private String serviceDetails = "";
    /**
     * Both addresses start as empty Address objects. When an address is cleared, the clear methods
     * put a new empty Address in its place rather than leaving null, so buildOrder can read the
     * fields directly.
     */
    private Address addressFrom = new Address();
    private Address addressTo = new Address();
    /**
     * Null means an as-soon-as-possible order. A set date makes buildOrder produce a scheduled
     * order, and the selection type dialog is refused while it is set.
     */
    private Date pickupDate = null;
    /**
     * Values 1 and 2 are labelled nearest and cheapest by setSelectionType. Value 3 is set only by
     * setSelectedTaxi when a specific taxi is confirmed, and validateOrder rejects it for
     * scheduled orders.
     */
    private int selectionType = 1;
    private Taxi selectedTaxi = null;
    /**
     * Updated by the FixyView listener and passed to the new order screen. The value 2 makes the
     * destination mandatory in validateOrder.
     */
    private int fixyMode = 0;
    /**
     * Decides which field a geocoded point, editor result or hint goes to: 1 is the pickup field
     * and any other value is the destination, for which this class uses 2.
     */
    private int addressMode = 1;
    /**
     * Each poll callback reads this on the UI thread to decide whether to queue the next poll.
     * startTaxisPolling sets it and stopTaxisPolling clears it.
     */
    private boolean taxisPolling = false;
    private int selectedTaxiId;
    private LocationListener locationListener = null;
    private LocationManager locationManager = null;
    private TaxiInfoView taxiInfoView = null;
    private MapView mapView;
    private MapboxMap mapboxMap;
    /**
     * Kept so the new-address-selection info dialog is built at most once per activity instance,
     * even though showNewAddressSelectionDialog is called on every resume.
     */
    private MessageDialog newAddressSelectionDialog = null;
    private Tracker tracker;
    /**
     * Built in onCreate with the app's hotel service areas. Map taps and geocoded or chosen
     * addresses are checked against it before they are applied.
     */
    private AddressFilter addressFilter = null;

    /**
     * Turns a tapped or located point into an address in the background and passes it to
     * setAddress. A failed lookup is retried 500 ms later by a new task that carries the raised
     * counter. A task that fails while its counter is 3 shows the missing-address hint instead, so
     * one point gets four attempts, with counters 0, 1, 2 and 3.
     */
    private class GeocodeTask extends AsyncTask<GeoPoint, Void, Address> {
        /**
         * Number of earlier failed attempts for the same point. The first task starts at 0, and
         * each retry is given a value one higher.
         */
        private int tryCounter = 0;
        /**
         * Copied from the input point in doInBackground so that onPostExecute and any retry can
         * reuse it.
         */
        private double latitude = 0.0;
        private double longitude = 0.0;

        public void setTryCounter(int tryCounter) {
            this.tryCounter = tryCounter;
        }

        @Override
        protected void onPreExecute() {
            // The hint goes to the field of the current address mode. Through clearAddressFrom or
            // clearAddressTo, that address is also emptied until the lookup finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAddressHint(getString(R.string.address_loading));
                }
            });
        }

        @Override
        protected Address doInBackground(GeoPoint... values) {
            if (values.length > 0) {
                // A new geocoder is built for each lookup from the app's shared geocoder settings.
                AddressGeocoder geocoder = new AddressGeocoder(
                        App.getInstance().getGeocoderConfig());
                latitude = values[0].latitude;
                longitude = values[0].longitude;
                List<Address> addresses = geocoder.getAddresses(latitude, longitude);
                Log.i("MainAdvancedActivity", "GetAddressFromLatLngTask " + " size :" + addresses.size() + " tryCounter :" + tryCounter);
                // The first returned address that has a location is used. An empty list, or one in
                // which no address is located, counts as a failure and yields null.
                if (addresses.size() > 0) {
                    for (Address address : addresses) {
                        if (address.hasLocation()) {
                            return address;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Address address) {
            if (address != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The geocoder's coordinates are replaced by the exact point that was
                        // looked up, so the marker stays where the user tapped. A point with a
                        // zero latitude or longitude keeps the geocoder's own coordinates.
                        if (latitude != 0.0 && longitude != 0.0) {
                            address.latitude = latitude;
                            address.longitude = longitude;
                        }
                        // true pans the camera to the new address. setAddress may instead open a
                        // choice dialog when the filter rejects the address.
                        setAddress(address, true);
                    }
                });
                tryCounter = 0;
            } else if (tryCounter == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddressHint(getString(R.string.address_missing));
                        // Old arrival and price figures are hidden so that they do not stay next
                        // to the missing-address hint.
                        arrivalTimeText.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                    }
                });
                tryCounter = 0;
            } else {
                // The Timer runs this one delay on its own thread and cancels itself inside the
                // task, so its thread ends once the retry has started.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        GeoPoint latLng =
                                new GeoPoint(latitude, longitude);
                        GeocodeTask retryTask = new GeocodeTask();
                        // The pre-increment also moves this task's own counter, and the retry
                        // starts one higher. Example: a failing task at 1 starts a retry at 2.
                        retryTask.setTryCounter(++tryCounter);
                        retryTask.execute(latLng);
                    }
                }, 500);
            }
        }
    }

    /**
     * One taxi positions request, run on taxisHandler. Each reply or failure posts a new instance,
     * forming a chain that goes on for as long as taxisPolling stays true.
     */
    class TaxiPollTask extends GetTaxisRunnable {
        public TaxiPollTask(SocketClient.Listener listener, ServerAddress serverAddress) {
            super(listener, serverAddress);
        }

        /**
         * A failure schedules another poll after 5 s while taxisPolling is true. The queued poll
         * replaces any other, so a chain still running from before a pause and resume joins the
         * new one.
         */
        @Override
        public void onError(int err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainAdvancedActivity.this.taxisPolling) {
                        MainAdvancedActivity.this.taxisHandler.removeCallbacksAndMessages(null);
                        MainAdvancedActivity.this.taxisHandler.postDelayed(new TaxiPollTask(
                                listener, App.getInstance().getServerAddress()), 5000);
                    }
                }
            });
        }

        /**
         * The markers are replaced on the UI thread. The next poll is scheduled 5 s after this
         * reply only while taxisPolling is true, in place of any other queued poll.
         */
        @Override
        public void onResult(final TaxisReply message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The map markers and the TaxiInfoView list are both refreshed from the same
                    // reply, even if polling has been stopped since the request went out.
                    showTaxis(message.vehicles);
                    taxiInfoView.setTaxis(message.vehicles);
                    if (MainAdvancedActivity.this.taxisPolling) {
                        MainAdvancedActivity.this.taxisHandler.removeCallbacksAndMessages(null);
                        MainAdvancedActivity.this.taxisHandler.postDelayed(new TaxiPollTask(
                                listener, App.getInstance().getServerAddress()), 5000);
                    }
                }
            });
        }
    }

    /**
     * Refreshes one stored order from the corporation address looked up by the order's license.
     * Reply status 1 stores the returned order data in App, status 2 queues a DeleteOrderTask, and
     * any other status changes nothing.
     */
    class OrderDataTask extends GetOrderDataRunnable {
        OrderKey order;
        OrderDataReply orderStatus;

        public OrderDataTask(OrderKey order) {
            super(order.orderId, MainAdvancedActivity.this, App.getInstance().getCorporateAddress(order.license));
            this.order = order;
        }

        @Override
        public void onError(int err) {
            // Only error code 2 is retried: a new task for the same key is posted on the order
            // handler after 5 s. Any other code drops the refresh until the next updateOrders
            // call.
            if (err == 2) {
                Log.e("GetOrderDataRunnable", "Failed to get order data for orderId=" + order + ". Try again!");
                MainAdvancedActivity.this.handler.postDelayed(new OrderDataTask(order), 5000);
            }
        }

        @Override
        public void onResult(OrderDataReply message) {
            Log.d("GetOrderDataRunnable", "GetOrderDataReplay orderId=" + order.orderId + " m_status=" + message.status);
            // Kept in a field so that the UI-thread runnable below can read the reply.
            orderStatus = message;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The store and the delete request are both issued from the UI thread, where
                    // the other code in this class that reads or changes the current orders also
                    // runs.
                    if (orderStatus.status == 1) {
                        App.getInstance().putOrder(order, orderStatus.order);
                    }
                    if (orderStatus.status == 2) {
                        Log.d("GetOrderDataRunnable", "Remove order from http server orderId=" + order);
                        MainAdvancedActivity.this.handler.post(new DeleteOrderTask(order));
                    }
                }
            });
        }
    }

    /**
     * Runs on the order handler. It sends the order to the HTTP API with status code 2 and, only
     * after a successful response, removes the key from App's current orders on the UI thread. If
     * the call fails the key stays, so the next updateOrders asks about it again.
     */
    class DeleteOrderTask implements Runnable {
        OrderKey order;

        public DeleteOrderTask(OrderKey order) {
            this.order = order;
        }

        @Override
        public void run() {
            OrdersApi api = new OrdersApi(App.getInstance().getCustomer(), App.getInstance().getUserToken());
            ApiResponse response = api.updateOrder(order, 2,
                    null, null, null, null);
            if (response != null && response.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key is removed on the UI thread, matching updateOrders, which reads
                        // the same map.
                        App.getInstance().getCurrentOrders().remove(order);
                    }
                });
            }
        }
    }

    /**
     * Fetches the customer's orders from the socket server. Any order that App does not know yet
     * is added and registered with the HTTP API. When the reply holds at least one order and
     * showOrdersOnFinish is true, the current orders screen opens afterwards.
     */
    class OrdersFetchTask extends GetOrdersRunnable {
        String ordersUrl;
        boolean showOrdersOnFinish;

        public OrdersFetchTask(String ordersUrl, boolean showOrdersOnFinish) {
            super(ordersUrl, MainAdvancedActivity.this, App.getInstance().getServerAddress());
            this.ordersUrl = ordersUrl;
            this.showOrdersOnFinish = showOrdersOnFinish;
            Log.i("GetOrdersTask", "GetOrdersTask " + this.ordersUrl);
        }

        @Override
        public void onError(int err) {
            if (err == 2) {
                Log.e("GetOrdersTask", "Failed to get orders data . Try again!");
                // Error code 2 retries after 2 s. The retry is rebuilt from the current customer
                // id and show-orders setting rather than from this task's fields, so the two
                // differ only if App's values have changed.
                MainAdvancedActivity.this.handler.postDelayed(new OrdersFetchTask(App.getInstance().getCustomer().id,
                        App.getInstance().shouldShowCurrentOrders()), 2000);
            }
        }

        @Override
        public void onResult(final OrdersReply message) {
            Log.i("GetOrdersTask", "onResult = " + message.status + " orders size " + message.orders.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply order counts as known when some stored order has the same serverId
                    // and orderId. With n reply orders and m stored ones this compares n times m
                    // pairs. Example: if the reply holds (s1, 5) and (s1, 6) and App holds (s1,
                    // 5), only (s1, 6) is missing.
                    ArrayList<Order> missingOrders = new ArrayList<>();
                    for (Order order : message.orders) {
                        boolean exist = false;
                        for (Order o : App.getInstance().getCurrentOrders().values()) {

                            if (order != null && o != null) {
                                if (order.serverId == o.serverId &&
                                        order.orderId == o.orderId) {
                                    exist = true;
                                }

                            }
                        }
                        if (!exist) {
                            Log.i("GetOrdersTask", "missing orderId = " + order.orderId + " street name :" + order.fromStreet);
                            missingOrders.add(order);
                        }
                    }
                    // Each missing order is stored under a key made of its orderId and serverId
                    // and is also registered through an OrderAddRunnable on the order handler.
                    for (Order order : missingOrders) {
                        OrderKey localOrder = new OrderKey(order.orderId, order.serverId);
                        App.getInstance().putOrder(localOrder, order);
                        MainAdvancedActivity.this.handler.post(new OrderAddRunnable(order));
                    }
                    // The screen opens for any non-empty reply, even when every order was already
                    // known. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // instance instead of stacking a second one.
                    if (message.orders.size() > 0 && showOrdersOnFinish) {
                        startActivity(new Intent(MainAdvancedActivity.this,
                                CurrentOrdersActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });
        }

        /**
         * Runs on the order handler and sends one fetched order to the HTTP API with status code
         * 1, its addresses and its dates. The key it sends pairs the orderId with App's corporate
         * id, while the key stored locally pairs it with the order's serverId. The API response is
         * not read.
         */
        class OrderAddRunnable implements Runnable {
            Order order;

            public OrderAddRunnable(Order order) {
                this.order = order;
            }

            @Override
            public void run() {
                OrdersApi api = new OrdersApi(App.getInstance().getCustomer(), App.getInstance().getUserToken());
                api.updateOrder(new OrderKey(order.orderId,
                                App.getInstance().getCorporateId()), 1,
                        order.getAddressFrom(), order.getAddressTo(), order.pickupDate, order.orderDate);
            }
        }
    }

    /**
     * Asks the server to time and price the trip for an order from simulateOrder, then renders the
     * answer. The constructor runs on the UI thread inside simulateOrder. The selection type,
     * chosen taxi id (0 for none), service type ("" for 0) and service details are therefore read
     * when the task is queued, not when it runs.
     */
    class SimulateTask extends SimulateRunnable {

        Order orderRequest;

        public SimulateTask(Order order) {
            super(order, MainAdvancedActivity.this.selectionType,
                    (MainAdvancedActivity.this.selectedTaxi == null) ? 0 : MainAdvancedActivity.this.selectedTaxi.id,
                    new OrderPreferences(),
                    (MainAdvancedActivity.this.serviceType == 0) ? "" : Integer.toString(MainAdvancedActivity.this.serviceType),
                    MainAdvancedActivity.this.serviceDetails,
                    MainAdvancedActivity.this,
                    App.getInstance().getServerAddress());
            this.orderRequest = order;
        }

        @Override
        public void onError(int err) {
            Log.i("SimulateRunnable", "onError " + err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the progress bar and every result line are hidden, and only the
                    // connection error text stays visible.
                    simulateProgressBar.setVisibility(View.GONE);
                    arrivalTimeText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    estimatedPriceText.setVisibility(View.GONE);
                    connectionErrorText.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onResult(final SimulateReply message) {
            Log.i("SimulateRunnable", message.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    simulateProgressBar.setVisibility(View.GONE);
                    connectionErrorText.setVisibility(View.GONE);
                    estimatedPriceText.setVisibility(View.GONE);
                    // When enabled, FixyView gets every reply first, whatever its status.
                    if (App.getInstance().isFixyEnabled()) {
                        fixyView.showSimulation(message, orderRequest);
                    }
                    // Statuses 1 and 3 both show arrival and price details. Statuses 2 and 4 show
                    // a preference error. Any other status leaves every result hidden, because
                    // simulateOrder hid them before posting.
                    switch (message.status) {
                        case 1:
                            // When destinations are enabled, arrivalTimeText holds the arrival
                            // time and priceText holds the fare.
                            if (App.getInstance().isAddressToEnabled()) {
                                arrivalTimeText.setVisibility(View.VISIBLE);
                                // This is an identity comparison. buildOrder gives an immediate
                                // order the same Date object for both fields, so the test is true
                                // only for as-soon-as-possible orders, and a scheduled order shows
                                // the term-order text instead.
                                if (orderRequest.pickupDate == orderRequest.orderDate) {
                                    arrivalTimeText.setText(getString(
                                            R.string.arrival_time)
                                            + DateUtils.formatArrivalTime(MainAdvancedActivity.this,
                                            message.arrivalTime));
                                } else {
                                    arrivalTimeText.setText(getString(
                                            R.string.term_order));
                                }
                                arrivalTimeText.setSelected(true);
                                // With an extra service chosen, the server price is only rounded
                                // and no estimate label is shown. Without one, the fare is shown
                                // only when FixyView is off: a price above the app maximum shows
                                // the to-be-determined text, otherwise calculatePrice adjusts it
                                // and is told whether the order is scheduled. A price of 0 or less
                                // shows no fare.
                                if (message.price > 0 && MainAdvancedActivity.this.serviceType != 0) {
                                    priceText.setText(PriceFormatter.format(OrderUtils.roundPrice(
                                            message.price)));
                                    priceText.setVisibility(View.VISIBLE);
                                    estimatedPriceText.setVisibility(View.GONE);
                                } else if (message.price > 0 && !App.getInstance().isFixyEnabled()) {
                                    if (message.price > App.getInstance().getMaxPrice()) {
                                        priceText.setText(getString(R.string.to_determine));
                                    } else {
                                        priceText.setText(
                                                PriceFormatter.format(OrderUtils.calculatePrice(message.price,
                                                        orderRequest.orderDate != orderRequest.pickupDate)));
                                    }
                                    priceText.setVisibility(View.VISIBLE);
                                    // The label text depends on whether the price is guaranteed,
                                    // and it is set before the label becomes visible.
                                    updatePriceLabel();
                                    estimatedPriceText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // When destinations are disabled, the arrival time goes into the
                                // larger priceText, with a short label in arrivalTimeText. If the
                                // formatted time equals the localized unknown text, the
                                // missing-taxi message is shown instead and priceText stays
                                // hidden.
                                if (orderRequest.pickupDate == orderRequest.orderDate) {
                                    String arrivalTime = DateUtils.formatArrivalTime(
                                            MainAdvancedActivity.this, message.arrivalTime);
                                    if (arrivalTime.equalsIgnoreCase(
                                            getString(R.string.unknown))) {
                                        arrivalTimeText.setText(
                                                getString(R.string.missing_taxi));
                                        arrivalTimeText.setVisibility(View.VISIBLE);
                                    } else {
                                        priceText.setText(arrivalTime);
                                        arrivalTimeText.setText(
                                                getString(R.string.arrival_time_small));
                                        arrivalTimeText.setVisibility(View.VISIBLE);
                                        priceText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    priceText.setText(getString(
                                            R.string.term_order));
                                    priceText.setVisibility(View.VISIBLE);
                                }
                                arrivalTimeText.setSelected(true);
                            }
                            // When arrival times are switched off for the app, the line is hidden
                            // again after everything above. If destinations are enabled and none
                            // has a location yet, a prompt to enter one is shown in its place.
                            if (!App.getInstance().isArrivalTimeVisible()) {
                                arrivalTimeText.setVisibility(View.GONE);
                                if (App.getInstance().isAddressToEnabled() && !orderRequest.getAddressTo().hasLocation()) {
                                    enterDestAddressText.setVisibility(View.VISIBLE);
                                    enterDestAddressText.setSelected(true);
                                }
                            }
                            break;
                        // Immediate orders report that no taxi is available. Scheduled orders show
                        // the term-order text in arrivalTimeText when destinations are enabled,
                        // and in priceText otherwise. Pricing and the arrival-time switch then
                        // follow the same rules as status 1.
                        case 3:
                            if (orderRequest.pickupDate == orderRequest.orderDate) {
                                arrivalTimeText.setText(
                                        getString(R.string.missing_taxi));
                                arrivalTimeText.setVisibility(View.VISIBLE);
                            } else if (App.getInstance().isAddressToEnabled()) {
                                arrivalTimeText.setText(
                                        getString(R.string.term_order));
                                arrivalTimeText.setVisibility(View.VISIBLE);
                            } else {
                                priceText.setText(
                                        getString(R.string.term_order));
                                priceText.setVisibility(View.VISIBLE);
                            }
                            arrivalTimeText.setSelected(true);
                            if (message.price > 0 && MainAdvancedActivity.this.serviceType != 0) {
                                priceText.setText(PriceFormatter.format(OrderUtils.roundPrice(
                                        message.price)));
                                priceText.setVisibility(View.VISIBLE);
                                estimatedPriceText.setVisibility(View.GONE);
                            } else if (message.price > 0 && !App.getInstance().isFixyEnabled()) {
                                if (message.price > App.getInstance().getMaxPrice()) {
                                    priceText.setText(getString(R.string.to_determine));
                                } else {
                                    priceText.setText(PriceFormatter.format(OrderUtils.calculatePrice(
                                            message.price, orderRequest.orderDate != orderRequest.pickupDate)));
                                }
                                priceText.setVisibility(View.VISIBLE);
                                updatePriceLabel();
                                estimatedPriceText.setVisibility(View.VISIBLE);
                            }
                            if (!App.getInstance().isArrivalTimeVisible()) {
                                arrivalTimeText.setVisibility(View.GONE);
                                if (App.getInstance().isAddressToEnabled() && !orderRequest.getAddressTo().hasLocation()) {
                                    enterDestAddressText.setVisibility(View.VISIBLE);
                                    enterDestAddressText.setSelected(true);
                                }
                            }
                            break;
                        case 2:
                        case 4:
                            // The error text goes into arrivalTimeText, while price and estimate
                            // stay hidden as simulateOrder left them.
                            arrivalTimeText.setVisibility(View.VISIBLE);
                            arrivalTimeText.setText(
                                    getString(R.string.wrong_preference_error));
                            arrivalTimeText.setSelected(true);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sets up the map view
     */
    private void initMap(Bundle savedInstanceState) {
        // The MapView must receive onCreate before any other call, and the activity's later
        // lifecycle callbacks forward to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap mapboxMap) {
                MainAdvancedActivity.this.mapboxMap = mapboxMap;
                // The location puck, marker images and symbol manager all need the loaded style,
                // so they are set up here. Until this callback runs, the symbols and symbolManager
                // are null, and the methods that use them return early.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        Log.i("MainAdvancedActivity", "Mapbox is ready!");
                        UiSettings uiSettings = mapboxMap.getUiSettings();
                        uiSettings.setCompassEnabled(false);
                        uiSettings.setLogoGravity(Gravity.TOP | Gravity.RIGHT);

                        // The location component draws the device position with the compass render
                        // mode, which also shows the bearing.
                        LocationComponentOptions locationComponentOptions =
                                LocationComponentOptions.builder(MainAdvancedActivity.this).build();
                        LocationComponentActivationOptions.Builder builder =
                                LocationComponentActivationOptions.builder(MainAdvancedActivity.this, style);
                        builder.locationComponentOptions(locationComponentOptions);
                        LocationComponentActivationOptions activationOptions = builder.build();

                        locationComponent = mapboxMap.getLocationComponent();
                        locationComponent.activateLocationComponent(activationOptions);
                        locationComponent.setLocationComponentEnabled(true);
                        locationComponent.setRenderMode(RenderMode.COMPASS);

                        // The images must be registered before the symbol manager creates the two
                        // address symbols, which refer to them by name.
                        addMapImages(style);
                        initSymbolManager(mapView, mapboxMap, style);

                        // Each time the style loads, the camera jumps without animation to the
                        // centre of the app's region at zoom 11.
                        updateCameraPosition(App.getInstance().getRegion().getCenter(), 11d, false);
                    }
                });

                // A short tap and a long press both pick the point as the address for the current
                // mode. Returning true marks the click as handled.
                mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public boolean onMapClick(LatLng point) {
                        onMapPointSelected(point);
                        return true;
                    }
                });

                mapboxMap.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                    @Override
                    public boolean onMapLongClick(LatLng point) {
                        onMapPointSelected(point);
                        return true;
                    }
                });
            }
        });

        // These blocks are shown at once, before the map is ready.
        mapBlock.setVisibility(View.VISIBLE);
        addressBlock.setVisibility(View.VISIBLE);

        // The footer is shown only when pickup dates can be chosen.
        if (!App.getInstance().isOnDemand() && !App.getInstance().isPickupDateHidden()) {
            footerBlock.setVisibility(View.VISIBLE);
        }

        bottomBarLayout.setVisibility(View.VISIBLE);
        mapErrorBlock.setVisibility(View.GONE);
    }

    /**
     * Registers the three marker icons under the names that the SymbolOptions refer to. The false
     * argument marks them as non-SDF bitmaps, so they keep their own colours.
     */
    private void addMapImages(Style loadedMapStyle) {
        loadedMapStyle.addImage("icon-image-address-from",
                BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_map_start)),
                false);
        loadedMapStyle.addImage("icon-image-address-to",
                BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_map_end)),
                false);
        loadedMapStyle.addImage("icon-image-taxi",
                BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_map_taxi)),
                false);
    }

    /**
     * Creates the symbol manager and the two address markers once. Both markers start at 0,0 with
     * opacity 0 and are later moved and shown or hidden through their opacity; this code does not
     * create them again. Overlap is allowed so that dense taxi markers are all drawn, and sort key
     * 10 against the taxis' 9 keeps the address markers on top.
     */
    private void initSymbolManager(MapView mapView, MapboxMap mapboxMap, Style loadedMapStyle) {
        GeoJsonOptions geoJsonOptions = new GeoJsonOptions();
        geoJsonOptions.withTolerance(0.4f);
        symbolManager = new SymbolManager(mapView, mapboxMap, loadedMapStyle,
                null, geoJsonOptions);

        symbolManager.setIconAllowOverlap(true);

        SymbolOptions symbolOptions = new SymbolOptions();
        symbolOptions.withLatLng(new LatLng(0, 0));
        symbolOptions.withIconImage("icon-image-address-from");
        symbolOptions.withIconSize(1.1f);
        symbolOptions.withIconOpacity(0.0f);
        symbolOptions.withSymbolSortKey(10.0f);
        addressFromSymbol = symbolManager.create(symbolOptions);

        symbolOptions = new SymbolOptions();
        symbolOptions.withLatLng(new LatLng(0, 0));
        symbolOptions.withIconImage("icon-image-address-to");
        symbolOptions.withIconSize(1.1f);
        symbolOptions.withIconOpacity(0.0f);
        symbolOptions.withSymbolSortKey(10.0f);
        addressToSymbol = symbolManager.create(symbolOptions);
    }

    /**
     * Watches GPS only for being switched on or off, to toggle the GPS hint and the my-location
     * button. Positions are taken from LocationProvider, and onLocationChanged ignores them.
     */
    protected void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
                gpsDisabledText.setVisibility(View.GONE);
                myLocationButton.setVisibility(View.VISIBLE);
            }

            public void onProviderDisabled(String provider) {
                gpsDisabledText.setVisibility(View.VISIBLE);
                myLocationButton.setVisibility(View.GONE);
            }
        };
        // Returns early only on API 23 and up when both fine and coarse permissions are missing.
        // locationManager is already assigned at that point, so updateGpsState can still query the
        // provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are requested every 2000 ms with no minimum distance, and only on devices that
        // list a GPS provider.
        if (locationManager.getAllProviders().contains(
                LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MainAdvancedActivity", "onCreate");
        super.onCreate(savedInstanceState);

        if (App.getInstance().isSensorOrientationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (App.getInstance().isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        // Mapbox must be initialised with the access token before setContentView inflates the
        // MapView from the layout.
        Mapbox.getInstance(MainAdvancedActivity.this,
                getString(R.string.mapbox_access_token));

        addressFilter = new AddressFilter();
        addressFilter.setServiceAreas(App.getInstance().getHotels());
        tracker = App.getInstance().getTracker();
        setContentView(R.layout.activity_main_advanced);

        // Both handler threads must exist before any code below or in onResume posts to them.
        startHandlerThread();
        startTaxisHandlerThread();
        ordersService = new OrdersPoller(this, null, "MainAdvancedActivity");
        taxisService = new TaxisPoller(this, null, "MainAdvancedActivity");
        this.fadeLoopAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_loop);
        drawer = (Drawer) findViewById(R.id.drawer);
        drawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dummy view for blocking touch intercepting
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawer != null) {
                    // The order count in the drawer is refreshed each time the drawer opens, as
                    // the sum of active and pending orders.
                    drawer.setCurrentOrdersNumber(App.getInstance().countActiveOrders() +
                            App.getInstance().countPendingOrders());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        taxiInfoView = (TaxiInfoView) findViewById(R.id.taxi_info);
        taxiInfoView.setListener(new TaxiInfoView.Listener() {
            @Override
            public void onTaxiSelected(Taxi taxi) {
                // Picking a taxi in the list only resets selectedTaxiId and calls showTaxiInfo.
                // The taxi is used for ordering only after onTaxiConfirmed.
                selectedTaxiId = 0;
                if (taxi != null) {
                    showTaxiInfo(taxi.id);
                }
            }

            @Override
            public void onTaxiConfirmed(Taxi taxi) {
                setSelectedTaxi(taxi);
            }
        });
        topBarLayout = findViewById(R.id.top_bar_layout);
        bottomBarLayout = findViewById(R.id.bottom_bar_layout);
        orderButton = (Button) findViewById(R.id.order_btn);
        fixyView = (FixyView) findViewById(R.id.lite_view);
        myLocationButton = findViewById(R.id.my_location);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Location location = LocationProvider.getInstance().getLastLocation();
                // A fix with a zero latitude or longitude counts as missing and shows a toast.
                // Otherwise the camera animates to the fix at zoom 17.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    updateCameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 17d, true);
                } else {
                    App.getInstance().showToast(R.string.my_location_error);
                }
            }
        });
        otherServicesView = (OtherServicesView) findViewById(R.id.services_view);
        if (App.getInstance().isOtherServicesEnabled()) {
            otherServicesView.setListener(new OtherServicesView.Listener() {
                @Override
                public void onServiceSelected(int type, String suplement) {
                    // The details are stored on every callback, but the trip is simulated again
                    // only when the service type changes. A new supplement for the same type is
                    // sent with the next simulation.
                    serviceDetails = suplement;
                    if (serviceType != type) {
                        serviceType = type;
                        simulateOrder();
                    }
                }
            });
            otherServicesView.setVisibility(View.VISIBLE);
        } else {
            otherServicesView.setVisibility(View.GONE);
        }
        editAddressView = (EditAddressView) findViewById(R.id.edit_address);
        editAddressView.setOnCloseButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditAddress(null);
            }
        });
        editAddressView.setOnAddressChangeListener(new EditAddressView.Listener() {
            @Override
            public void onAddressChanged(Address address) {
                closeEditAddress(address);
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Without a catalog city, a tap validates the order and checks the network. It then either
        // asks for confirmation and calls startNewOrder in on-demand mode, or hands over to
        // NewOrderLauncher. With a catalog city, the tap lists that city's corporate contacts
        // instead.
        View.OnClickListener orderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateOrder shows its own error dialog when it returns false, and the click
                // then does nothing more.
                if (App.getInstance().getCurrentCatalogCity() == null && validateOrder()) {
                    if (NetworkUtils.checkNetwork(MainAdvancedActivity.this)) {
                        if (App.getInstance().isOnDemand()) {
                            MessageDialog dialog = new MessageDialog(MainAdvancedActivity.this,
                                    getString(R.string.new_order_acceptance), null);
                            dialog.setPositiveButton(R.string.YES,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startNewOrder();
                                        }
                                    });
                            dialog.setNegativeButton(R.string.NO,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            dialog.show();
                        } else {
                            new NewOrderLauncher(
                                    MainAdvancedActivity.this).launch();
                        }
                    }
                } else if (App.getInstance().getCurrentCatalogCity() != null) {
                    CorporateContactsDialog contactsDialog = new CorporateContactsDialog(MainAdvancedActivity.this,
                            App.getInstance().getCurrentCatalogCity());
                    contactsDialog.setListener(new CorporateContactsDialog.Listener() {
                        @Override
                        public void onContactSelected(final Contact contact) {
                            // Once the call request succeeds, the contact's direct phone is
                            // dialled unless it is empty or the literal text "null", in which case
                            // the main phone is used.
                            new CallRequestTask(App.getInstance().getStoredPhoneNumber(),
                                    contact.id, "CALL_REQUEST",
                                    new CallRequestTask.Listener() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                App.getInstance().dialPhone(
                                                        (!TextUtils.isEmpty(contact.directPhone) && !contact.directPhone.equalsIgnoreCase("null")) ?
                                                                contact.directPhone : contact.phone);
                                            } else {
                                                App.getInstance().showToast(R.string.error_unknown);
                                            }
                                        }
                                    }).execute();
                        }
                    });
                    contactsDialog.show();
                }
            }
        };
        // The listener sits on the whole bottom bar. The button is made non-clickable so that taps
        // on it reach the bar.
        bottomBarLayout.setOnClickListener(orderClickListener);
        orderButton.setClickable(false);
        addressBlock = findViewById(R.id.address_block);
        // Consuming every touch stops taps on the address block from reaching the views behind it.
        addressBlock.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addressToBlock = findViewById(R.id.address_to_block);
        if (!App.getInstance().isAddressToEnabled()) {
            addressToBlock.setVisibility(View.GONE);

        }
        addressFromText = (TextView) findViewById(R.id.address_from_tv);
        addressFromText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text switches to pickup mode, which also pans to the current pickup,
                // and opens the editor seeded with that address.
                setAddressMode(1);
                editAddressView.setSearchAddress(addressFrom);
                openEditAddress();
            }
        });
        addressFromIcon = (ImageView) findViewById(R.id.address_from_iv);
        addressFromIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only switches the mode and pans; it does not open the editor.
                setAddressMode(1);
            }
        });
        ImageView adressRefineFrom = (ImageView) findViewById(
                R.id.refine_address_from_iv);
        adressRefineFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refining needs an address that has a location. The refined result replaces the
                // pickup without panning the camera.
                if (addressFrom != null && addressFrom.hasLocation()) {
                    RefineAddressDialog refineAddressDialog = new RefineAddressDialog(
                            MainAdvancedActivity.this, addressFrom);
                    refineAddressDialog.setListener(new RefineAddressDialog.Listener() {

                        @Override
                        public void onAddressRefined(Address address) {
                            setAddressFrom(address, false);
                        }
                    });
                    refineAddressDialog.show();
                } else {
                    App.getInstance().showToast(R.string.enter_address);
                }
            }
        });
        addressToText = (TextView) findViewById(R.id.address_to_tv);
        addressToText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the pickup text, but for destination mode.
                setAddressMode(2);
                editAddressView.setSearchAddress(addressTo);
                openEditAddress();
                hideBottomBar();

            }
        });
        addressToIcon = (ImageView) findViewById(R.id.address_to_iv);
        addressToIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddressMode(2);
            }
        });
        ImageView adressRefineTo = (ImageView) findViewById(
                R.id.refine_address_to_iv);
        adressRefineTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as refining the pickup: a location is required, and the result is
                // applied without panning.
                if (addressTo != null && addressTo.hasLocation()) {
                    RefineAddressDialog refineAddressDialog = new RefineAddressDialog(
                            MainAdvancedActivity.this, addressTo);
                    refineAddressDialog.setListener(new RefineAddressDialog.Listener() {

                        @Override
                        public void onAddressRefined(Address address) {
                            setAddressTo(address, false);
                        }
                    });
                    refineAddressDialog.show();
                } else {
                    App.getInstance().showToast(R.string.enter_address);
                }
            }
        });
        // The map views are looked up before initMap, which uses all four of them.
        mapView = (MapView) findViewById(R.id.mapbox_map_view);
        mapBlock = findViewById(R.id.map_block);
        mapErrorBlock = findViewById(R.id.map_error_block);
        footerBlock = findViewById(R.id.footer_block);
        initMap(savedInstanceState);

        selectionTypeText = (TextView) findViewById(R.id.selection_type_tv);
        selectionTypeBlock = findViewById(R.id.selection_type_block);
        if (App.getInstance().isAdvancedOptionsEnabled()) {
            selectionTypeBlock.setVisibility(View.VISIBLE);
            selectionTypeBlock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection type cannot be changed for a scheduled order, and
                    // setPickupDate forces it back to nearest.
                    if (pickupDate != null) {
                        showMessageDialog(R.string.selection_type_not_available_warning);
                    } else {
                        SelectionTypeDialog dialog = new SelectionTypeDialog(
                                MainAdvancedActivity.this, selectionType);
                        dialog.setListener(new SelectionTypeDialog.Listener() {
                            @Override
                            public void onSelect(int selectionType) {
                                setSelectionType(selectionType);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            selectionTypeBlock.setVisibility(View.GONE);
        }
        pickupDateText = (TextView) findViewById(R.id.pickup_date_tv);
        pickupDateBlock = findViewById(R.id.pickup_date_block);
        if (App.getInstance().isAdvancedOptionsEnabled() && !App.getInstance().isPickupDateHidden()) {
            pickupDateBlock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is given 0 when no date is set, otherwise the current date in
                    // milliseconds.
                    PickupDateDialog dialog = new PickupDateDialog(
                            MainAdvancedActivity.this, pickupDate != null ? pickupDate.getTime() : 0);
                    dialog.setListener(new PickupDateDialog.Listener() {
                        @Override
                        public void onSelect(Date selectedDate) {
                            setPickupDate(selectedDate);
                        }
                    });
                    dialog.show();
                }
            });
            pickupDateBlock.setVisibility(View.VISIBLE);
        } else {
            pickupDateBlock.setVisibility(View.GONE);
        }
        simulateProgressBar = findViewById(R.id.simulate_progress_bar);
        View progress = findViewById(R.id.simulate_progress_iv);
        // The spinner's rotation is started once here; later code only shows or hides its bar.
        Animation progressRotation = AnimationUtils.loadAnimation(
                this, R.anim.progress_rotation);
        progress.startAnimation(progressRotation);
        arrivalTimeText = (TextView) findViewById(R.id.arrival_time_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        priceText.setSelected(true);
        estimatedPriceText = (TextView) findViewById(R.id.estimated_price_tv);

        connectionErrorText = (TextView) findViewById(R.id.simulate_connection_error_tv);
        enterAddressText = (TextView) findViewById(R.id.simulate_enter_address_tv);
        enterDestAddressText = (TextView) findViewById(R.id.simulate_enter_dest_address_tv);
        seePriceInfoText = (TextView) findViewById(R.id.enter_address_to_to_see_price_tv);

        infoMessageText = (TextView) findViewById(R.id.info_message_tv);

        // This sets the label text once, and updatePriceLabel rewrites it after each priced
        // simulation.
        if (App.getInstance().isPriceGuaranteed()) {
            estimatedPriceText.setText(R.string.price_guaranteed);
            seePriceInfoText.setVisibility(View.VISIBLE);
        } else {
            seePriceInfoText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(App.getInstance().getInfoMessage())) {
            infoMessageText.setVisibility(View.GONE);
        } else {
            infoMessageText.setText(App.getInstance().getInfoMessage());
            infoMessageText.setVisibility(View.VISIBLE);
        }
        gpsDisabledText = (TextView) findViewById(R.id.gps_disabled_tv);
        gpsDisabledText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // Addresses passed in the launching intent preset the screen. The pickup is set with
        // panning and the destination without. The destination is read only when destinations are
        // enabled and a pickup was given.
        Address fromAddress = getIntent().getParcelableExtra(
                "address_from");
        if (fromAddress != null) {
            setAddressFrom(fromAddress, true);
            if (App.getInstance().isAddressToEnabled()) {
                Address toAddress = getIntent().getParcelableExtra(
                        "address_to");
                if (toAddress != null) {
                    setAddressTo(toAddress, false);
                }
            }
        }
        if (App.getInstance().isOnDemand()) {
            setOnDemandLayout();
        }
        // When enabled, FixyView reports mode changes into fixyMode, which validateOrder and
        // startNewOrder read.
        if (App.getInstance().isFixyEnabled()) {
            fixyView.setVisibility(View.VISIBLE);
            fixyView.setListener(new FixyView.Listener() {
                @Override
                public void onModeChanged(int newMode) {
                    fixyMode = newMode;
                }
            });
            fixyView.setMode(2);
        } else {
            fixyView.setVisibility(View.GONE);
        }

        App.getInstance().onMainScreenCreated();
    }

    /**
     * Updates layout for advanced on-demand
     */
    protected void setOnDemandLayout() {
        // With the footer gone, the GPS hint loses the rule that placed it above another view (0
        // clears it) and is aligned to the bottom of its parent instead.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpsDisabledText.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gpsDisabledText.setLayoutParams(params);
        footerBlock.setVisibility(View.GONE);
        orderButton.setText(getString(R.string.order_now));
    }

    /**
     * Starts the background thread for order requests
     */
    private void startHandlerThread() {
        // Background priority keeps the network work queued here from competing with the UI
        // thread.
        handlerThread = new HandlerThread("MainAdvancedActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Starts the background thread for taxis polling
     */
    private void startTaxisHandlerThread() {
        taxisHandlerThread = new HandlerThread("MainAdvancedActivityTaxisTask", Process.THREAD_PRIORITY_BACKGROUND);

        taxisHandlerThread.start();
        // Polls use this separate looper, so stopTaxisPolling can clear its queue without dropping
        // order work.
        taxisHandler = new Handler(taxisHandlerThread.getLooper());
    }

    private void showTaxiInfo(int id) {
    }

    @Override
    public void onInvalidResponse() {
        // This SocketClient.Listener callback moves to the UI thread because the update dialog
        // must be shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().showActualizationDialog(MainAdvancedActivity.this);
            }
        });
    }

    /**
     * Quits the order requests thread
     */
    private void quitHandlerThread() {
        // Quitting drops any queued runnables. The handler field still points at the quit looper,
        // which refuses later posts.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    private void quitTaxisHandlerThread() {
        if (taxisHandlerThread != null) {
            taxisHandlerThread.quit();
            taxisHandlerThread = null;
        }
    }

    /**
     * Returns camera animation duration based on distance between points
     */
    private int getAnimationDuration(LatLng current, LatLng target) {
        // distanceTo returns metres, which are used directly as milliseconds and clamped to
        // 1200..6000. Examples: 300 m gives 1200 ms, 3 km gives 3000 ms and 20 km gives 6000 ms.
        int distance = (int) current.distanceTo(target);
        int minDistance = 1200;
        int maxDistance = 6000;
        return Math.min(Math.max(distance, minDistance), maxDistance);
    }

    /**
     * Populates order information
     */
    private Order buildOrder() {
        Order order = new Order();
        // The fields are copied from both addresses, which the setters never leave null.
        order.customerId = App.getInstance().getCustomer().id;
        order.fromCity = addressFrom.city;
        order.fromStreet = addressFrom.street;
        order.fromHouse = addressFrom.houseNumber;
        order.fromLatitude = addressFrom.latitude;
        order.fromLongitude = addressFrom.longitude;
        order.toCity = addressTo.city;
        order.toStreet = addressTo.street;
        order.toHouse = addressTo.houseNumber;
        order.toLatitude = addressTo.latitude;
        order.toLongitude = addressTo.longitude;
        // Both branches stamp orderDate with the current time. An immediate order reuses that same
        // Date object as its pickupDate, which SimulateTask and validateOrder test with ==.
        if (pickupDate != null) {
            order.orderDate = DateUtils.now();
            order.pickupDate = pickupDate;
        } else {
            order.orderDate = DateUtils.now();
            order.pickupDate = order.orderDate;
        }
        return order;
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Gets called when back button hit
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open address editor without changing any address, and only then
        // leaves the screen.
        if (editAddressView.getVisibility() == View.VISIBLE) {
            closeEditAddress(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checked if both addresses is present
     */
    public boolean hasBothAddresses() {
        // Both addresses must be complete, not just located. updatePriceLabel uses this to decide
        // on the guaranteed label.
        return addressFrom != null && addressFrom.isComplete() && addressTo != null && addressTo.isComplete();
    }

    /**
     * Fades out address block
     */
    private void hideAddressBlock() {
        // A new Animation is loaded on each call, so it carries only this listener. Setting
        // INVISIBLE at the end keeps the block's space in the layout.
        Animation fadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addressBlock.setVisibility(View.INVISIBLE);
            }
        });
        addressBlock.startAnimation(fadeOut);
    }

    /**
     * Slides bottom bar out
     */
    private void hideBottomBar() {
        // Same pattern as hideAddressBlock: the bar slides out, then becomes INVISIBLE.
        Animation slideOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBarLayout.setVisibility(View.INVISIBLE);
            }
        });
        bottomBarLayout.startAnimation(slideOut);
    }

    /**
     * Closes address editor and restores main layout
     */
    private void closeEditAddress(final Address address) {
        // The keyboard is hidden first. The main layout comes back only after the editor's
        // fade-out ends, and a non-null address is then applied, with panning, to the field of the
        // current address mode.
        hideKeyboard();
        Animation fadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editAddressView.setVisibility(View.GONE);
                showTopBar();
                showBottomBar();
                showAddressBlock();
                if (!App.getInstance().isOnDemand() && !App.getInstance().isPickupDateHidden()) {
                    showPickupDateBlock();
                }
                if (App.getInstance().isAdvancedOptionsEnabled()) {
                    showSelectionTypeBlock();
                }
                if (address != null) {
                    setAddress(address, true);
                }
            }
        });
        editAddressView.startAnimation(fadeOut);
    }

    /**
     * Fades out pickup date block
     */
    private void hidePickupDateBlock() {
        // On-demand mode has no pickup block. Otherwise the fade always plays, but the block is
        // made INVISIBLE only when it is in use, so a block left GONE by onCreate stays GONE.
        if (App.getInstance().isOnDemand()) {
            return;
        }
        Animation fadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (App.getInstance().isAdvancedOptionsEnabled() && !App.getInstance().isPickupDateHidden()) {
                    pickupDateBlock.setVisibility(View.INVISIBLE);
                }
            }
        });
        pickupDateBlock.startAnimation(fadeOut);
    }

    /**
     * Fades out selection type block
     */
    private void hideSelectionTypeBlock() {
        // Same rule as the pickup block: nothing is done in on-demand mode, and the block fades
        // only when advanced options are enabled.
        if (App.getInstance().isOnDemand()) {
            return;
        }
        if (App.getInstance().isAdvancedOptionsEnabled()) {
            Animation fadeOut = AnimationUtils.loadAnimation(this,
                    R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (App.getInstance().isAdvancedOptionsEnabled()) {
                        selectionTypeBlock.setVisibility(View.INVISIBLE);
                    }
                }
            });
            selectionTypeBlock.startAnimation(fadeOut);
        }
    }

    /**
     * Slides top bar out and opens address editor
     */
    private void openEditAddress() {
        // The other blocks start hiding as the top bar begins to slide out. The editor fades in
        // only when the slide ends, so it appears after the bar has gone.
        Animation slideOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideBottomBar();
                hideAddressBlock();
                hidePickupDateBlock();
                hideSelectionTypeBlock();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBarLayout.setVisibility(View.INVISIBLE);
                showEditAddress();
            }
        });
        topBarLayout.startAnimation(slideOut);
    }

    /**
     * Fades address block back in
     */
    private void showAddressBlock() {
        // VISIBLE is set when the animation starts, so the fade-in itself can be seen; the show
        // methods below follow the same pattern.
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addressBlock.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        addressBlock.startAnimation(fadeIn);
    }

    /**
     * Slides bottom bar back in
     */
    private void showBottomBar() {
        Animation slideIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        bottomBarLayout.startAnimation(slideIn);
    }

    /**
     * Fades address editor in
     */
    private void showEditAddress() {
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editAddressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        editAddressView.startAnimation(fadeIn);
    }

    private void showNewAddressSelectionDialog() {
        // The dialog is shown only if it has not been built in this activity and the user has not
        // yet confirmed it. OK saves a flag in App, so later screens skip it.
        if (newAddressSelectionDialog == null && !App.getInstance().isNewAddressSelectionInfo()) {
            newAddressSelectionDialog = new MessageDialog(
                    MainAdvancedActivity.this, getString(R.string.new_address_selection),
                    getString(R.string.new_address_selection_info));
            newAddressSelectionDialog.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            App.getInstance().saveNewAddressSelectionInfo(true);
                        }
                    });
            newAddressSelectionDialog.show();
        }
    }

    /**
     * Shows GPS settings dialog
     */
    private void showGpsDisabledDialog() {
        // OK opens the system location settings, and the dialog does not wait for a result.
        MessageDialog dialog = new MessageDialog(
                MainAdvancedActivity.this, getString(
                R.string.gps_is_disabled), null);
        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.show();
    }

    private void showPickupDateBlock() {
        // The conditions match the flags that showed the block in onCreate, plus on-demand mode,
        // which hides it.
        if (!App.getInstance().isOnDemand() && !App.getInstance().isPickupDateHidden()
                && App.getInstance().isAdvancedOptionsEnabled()) {
            Animation fadeIn = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pickupDateBlock.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            pickupDateBlock.startAnimation(fadeIn);
        }
    }

    private void showSelectionTypeBlock() {
        // Shown only when advanced options are enabled and the app is not in on-demand mode, the
        // same conditions under which it can be hidden.
        if (!App.getInstance().isOnDemand() && App.getInstance().isAdvancedOptionsEnabled()) {
            Animation fadeIn = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    selectionTypeBlock.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            selectionTypeBlock.startAnimation(fadeIn);
        }
    }

    private void showTopBar() {
        Animation slideIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        topBarLayout.startAnimation(slideIn);
    }

    /**
     * A positive count of free tickets shows a plural message formatted with that count. onResume
     * calls this only while App's checked flag is unset.
     */
    private void checkFreeTickets() {
        FreeTicketsTask task = new FreeTicketsTask(
                new FreeTicketsTask.Listener() {
                    @Override
                    public void onResult(Integer result) {
                        if (result > 0) {
                            MessageDialog dialog = new MessageDialog(MainAdvancedActivity.this,
                                    MainAdvancedActivity.this.getString(R.string.free_tickets_dialog_header),
                                    MainAdvancedActivity.this.getResources().
                                            getQuantityString(R.plurals.free_tickets_dialog_msg,
                                                    result, result));
                            dialog.setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            dialog.show();
                        }
                    }
                });
        task.execute();
    }

    private void showMessageDialog(int msgId) {
        MessageDialog dialog = new MessageDialog(
                MainAdvancedActivity.this, getString(msgId), null);
        dialog.show();
    }

    /**
     * Simulates order again
     */
    private void simulateOrder() {
        // A trip is simulated only when the pickup has a location. The results are hidden and the
        // progress bar shows until SimulateTask's callbacks update them. Without a located pickup,
        // only the enter-address prompt is shown and nothing is posted.
        Order order = buildOrder();
        if (order.getAddressFrom().hasLocation()) {
            simulateProgressBar.setVisibility(View.VISIBLE);
            arrivalTimeText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            estimatedPriceText.setVisibility(View.GONE);
            connectionErrorText.setVisibility(View.GONE);
            enterAddressText.setVisibility(View.GONE);
            enterDestAddressText.setVisibility(View.GONE);
            handler.post(new SimulateTask(order));
        } else {
            enterAddressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens new order screen
     */
    public void startNewOrder() {
        // Passes the whole screen state to the order screen. The pickup date, as milliseconds, and
        // the selected taxi are added only when they are set.
        Intent orderIntent = new Intent(
                MainAdvancedActivity.this, NewOrderAdvancedActivity.class);
        orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        orderIntent.putExtra("address_from", addressFrom);
        orderIntent.putExtra("address_to", addressTo);
        if (pickupDate != null) {
            orderIntent.putExtra("pickup_date", pickupDate.getTime());
        }
        orderIntent.putExtra("selection_type", selectionType);
        if (selectedTaxi != null) {
            orderIntent.putExtra("selected_taxi", selectedTaxi);
        }
        orderIntent.putExtra("fixy_mode", fixyMode);
        orderIntent.putExtra("service_type", serviceType);
        orderIntent.putExtra("service_details", serviceDetails);
        startActivity(orderIntent);
    }

    /**
     * Starts taxis locations poller
     */
    private void startTaxisPolling() {
        // The flag is set before the first post, so that the first reply goes on to queue the next
        // poll.
        taxisPolling = true;
        taxisHandler.post(new TaxiPollTask(this,
                App.getInstance().getServerAddress()));
    }

    /**
     * Clears the flag and drops the queued poll; a request still running schedules no other.
     */
    private void stopTaxisPolling() {
        taxisPolling = false;
        taxisHandler.removeCallbacksAndMessages(null);
    }

    protected void stopLocationUpdates() {
        // Uses the same permission guard as startLocationUpdates before removing the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        App.getInstance().onActivityResumed();
        tracker.setScreenName("MainAdvancedActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        ordersService.resume();
        taxisService.resume();
        // startLocationUpdates must run before updateGpsState, which reads the locationManager it
        // creates.
        startLocationUpdates();
        updateGpsState();
        updateOrders();
        editAddressView.resume();
        // Each resume returns to pickup mode, panning to the pickup if destination mode was
        // active.
        setAddressMode(1);
        startTaxisPolling();
        // Without a located pickup, the device location is geocoded as the pickup; when the device
        // location is missing or zero, the region centre is used instead. This runs after
        // setAddressMode(1), so the result goes to the pickup field.
        if (addressFrom == null || !addressFrom.hasLocation()) {
            LocationProvider.getInstance().requestLocation(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    LatLng initialPoint = null;
                    if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                        initialPoint = new LatLng(location.getLatitude(), location.getLongitude());
                    } else {
                        initialPoint = App.getInstance().getRegion().getCenter();
                    }
                    if (initialPoint != null) {
                        onMapPointSelected(initialPoint);
                    }
                }
            });

        }
        // Orders are fetched from the server on every resume. Whether the orders screen opens
        // afterwards depends on App's setting.
        handler.post(new OrdersFetchTask(App.getInstance().getCustomer().id,
                App.getInstance().shouldShowCurrentOrders()));
        showNewAddressSelectionDialog();
        // The App flags are set before the tasks start, so free tickets and vouchers are checked
        // once for as long as App keeps the flags set, not on every resume.
        if (!App.getInstance().isFreeTicketsChecked()) {
            App.getInstance().setFreeTicketsChecked(true);
            checkFreeTickets();
        }
        if (!App.getInstance().isVouchersUpdated()) {
            App.getInstance().setVouchersUpdated(true);
            updateVouchers();
        }
    }

    /**
     * Sets address for the current address mode
     *
     * @param address addresses data
     */
    private void setAddress(Address address, boolean pan) {
        Log.i("MainAdvancedActivity", "setAddress " + (address != null ? address.toString() : "null"));
        // Null addresses and type 5 skip the filter. A rejected address with suggestions opens the
        // choice dialog and is not applied. A rejected address without suggestions is applied
        // anyway.
        if (address != null && address.type != 5 && !addressFilter.isAllowed(address)) {
            List<AddressSuggestion> results = addressFilter.getSuggestions();
            if (results != null && !results.isEmpty()) {
                showAddressChoiceDialog(results);
                return;
            }
        }
        if (addressMode == 1) {
            setAddressFrom(address, pan);
        } else {
            setAddressTo(address, pan);
        }
    }

    private void showAddressChoiceDialog(List<AddressSuggestion> addresses) {
        final ArrayList<Address> addressList = new ArrayList<>();
        for (AddressSuggestion addressData : addresses) {
            // Suggestions are converted to Address objects. Cancel clears the current field
            // through setAddress(null). A selection goes back through setAddress and so through
            // the filter again.
            addressList.add(new Address(addressData));
        }
        AddressChoiceDialog dialog = new AddressChoiceDialog(this, addressList);
        dialog.setListener(new AddressChoiceDialog.Listener() {
            @Override
            public void onCancel() {
                setAddress(null, false);
            }

            @Override
            public void onAddressSelected(Address selectedAddress) {
                setAddress(selectedAddress, true);
            }
        });
        dialog.show();
    }

    /**
     * @param address      addresses data
     * @param updateMapPan perform map pan and zoom to fit selected address
     */
    private void setAddressFrom(Address address, boolean updateMapPan) {
        addressFrom = address;

        if (addressFrom != null) {
            addressFromText.setText(addressFrom.toString());
            updateAddressFromSymbol(addressFrom);
            if (updateMapPan) {
                moveCameraToAddress(addressFrom);
            }
            // The pickup point is also stored in App as both the last pickup and the last known
            // location.
            App.getInstance().setLastPickupLocation(addressFrom.getPoint());
            App.getInstance().setLastKnownLocation(addressFrom.getPoint());

            // When App has a catalog city, the screen switches to catalog mode instead of
            // simulating the trip.
            if (App.getInstance().getCurrentCatalogCity() == null) {
                setCorporateCatalogMode(false);
                simulateOrder();
            } else {
                setCorporateCatalogMode(true);
            }
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            clearAddressFrom(getString(
                    R.string.address_no_http_connection));
        } else {
            clearAddressFrom(getString(R.string.address_from));
        }
        orderButton.setEnabled(addressFrom != null);
    }

    /**
     * @param address      addresses data
     * @param updateMapPan perform map pan and zoom to fit selected address
     */
    private void setAddressTo(Address address, boolean updateMapPan) {
        addressTo = address;
        if (addressTo != null) {
            addressToText.setText(addressTo.toString());
            updateAddressToSymbol(addressTo);
            if (updateMapPan) {
                moveCameraToAddress(addressTo);
            }
            // Unlike the pickup setter, a destination change never switches catalog mode; it only
            // skips the simulation while a catalog city is set.
            if (App.getInstance().getCurrentCatalogCity() == null) {
                simulateOrder();
            }
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            clearAddressTo(getString(
                    R.string.address_no_http_connection));
        } else {
            clearAddressTo(getString(R.string.address_to_optional));
        }
    }

    private void updateAddressFromSymbol(Address address) {
        // The symbols are null until the map style has loaded, so an address set before then gets
        // a marker only on its next update.
        if (addressFromSymbol == null) {
            return;
        }
        if (address != null) {
            // The marker is hidden with zero opacity rather than deleted, so the same symbol is
            // reused.
            if (address.hasLocation()) {
                addressFromSymbol.setLatLng(address.getPoint().toLatLng());
                addressFromSymbol.setIconOpacity(1.0f);
            } else {
                addressFromSymbol.setIconOpacity(0.0f);
            }
        } else {
            addressFromSymbol.setIconOpacity(0.0f);
        }
        // update pushes the changed position and opacity to the map.
        symbolManager.update(addressFromSymbol);
    }

    private void updateAddressToSymbol(Address address) {
        if (addressToSymbol == null) {
            return;
        }
        if (address != null) {
            if (address.hasLocation()) {
                addressToSymbol.setLatLng(address.getPoint().toLatLng());
                addressToSymbol.setIconOpacity(1.0f);
            } else {
                addressToSymbol.setIconOpacity(0.0f);
            }
        } else {
            addressToSymbol.setIconOpacity(0.0f);
        }
        symbolManager.update(addressToSymbol);
    }

    /**
     * Shows hint in the field of the current address mode
     */
    private void showAddressHint(String message) {
        // This empties the address of the current mode as well as showing the message as its hint.
        if (addressMode == 1) {
            clearAddressFrom(message);
        } else {
            clearAddressTo(message);
        }
    }

    private void updateAddressModeSelection(int mode) {
        // Highlights the active field and runs the fade loop on its icon, stopping the loop on the
        // other icon. A mode other than 1 or 2 only unselects both texts.
        addressFromText.setSelected(mode == 1);
        if (mode == 1) {
            addressFromIcon.startAnimation(fadeLoopAnimation);
            addressToIcon.clearAnimation();
        }
        addressToText.setSelected(mode == 2);
        if (mode == 2) {
            addressToIcon.startAnimation(fadeLoopAnimation);
            addressFromIcon.clearAnimation();
        }
    }

    private void updateCameraPosition(LatLng dest, double zoom, boolean update) {
        // Until the map is ready, or after the view is destroyed, this only logs. A target with a
        // zero coordinate is ignored.
        if (mapboxMap != null && !mapView.isDestroyed()) {
            if (dest != null && dest.getLatitude() != 0 && dest.getLongitude() != 0) {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(dest);
                builder.zoom(zoom);
                // The bearing is reset to north on every move.
                builder.bearing(0);
                CameraPosition cameraPosition = builder.build();
                // With update the camera animates over a distance-based duration; otherwise it
                // jumps at once.
                if (update) {
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                            getAnimationDuration(mapboxMap.getCameraPosition().target, dest));
                } else {
                    mapboxMap.setCameraPosition(cameraPosition);
                }
            }
        } else {
            Log.e("MainAdvancedActivity", "updateCameraPosition mMapboxMap == null or mMapView is destroyed");
        }
    }

    private void setAddressMode(int mode) {
        updateAddressModeSelection(mode);
        // The camera pans only when the mode actually changes, while the highlight is refreshed on
        // every call, which onResume relies on.
        if (mode != addressMode) {
            addressMode = mode;
            moveCameraToAddress(addressMode == 1 ? addressFrom : addressTo);
        }
    }

    private void moveCameraToAddress(Address address) {
        // A zero latitude or longitude is treated as no location, so the camera stays put.
        if (address != null && address.latitude != 0 && address.longitude != 0) {
            updateCameraPosition(new LatLng(address.latitude, address.longitude),
                    17, true);
        }
    }

    private void updateOrders() {
        // One refresh per stored key is queued on the order handler, to run one after another.
        for (OrderKey order : App.getInstance().getCurrentOrders().keySet()) {
            Log.d("MainAdvancedActivity", "Update orderId=" + order.orderId);
            handler.post(new OrderDataTask(order));
        }
    }

    private void updatePriceLabel() {
        // The label reads guaranteed either when the app always guarantees prices, or when it
        // guarantees route prices and both addresses are complete; otherwise it reads estimated.
        if ((App.getInstance().isPriceGuaranteedForRoute() && hasBothAddresses())
                || App.getInstance().isPriceAlwaysGuaranteed()) {
            estimatedPriceText.setText(R.string.price_guaranteed);
        } else {
            estimatedPriceText.setText(R.string.estimated_price);
        }
    }

    private void setCorporateCatalogMode(boolean catalogMode) {
        // Catalog mode swaps the button text and shows only the catalog line. Leaving it restores
        // the on-demand layout or the normal footer.
        if (catalogMode) {
            orderButton.setText(R.string.show);
            arrivalTimeText.setText(R.string.corporates_catalog);
            arrivalTimeText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);
            estimatedPriceText.setVisibility(View.GONE);
            enterAddressText.setVisibility(View.GONE);
            simulateProgressBar.setVisibility(View.GONE);
            connectionErrorText.setVisibility(View.GONE);
            footerBlock.setVisibility(View.GONE);
        } else if (App.getInstance().isOnDemand()) {
            setOnDemandLayout();
        } else {
            orderButton.setText(getString(R.string.next));
            footerBlock.setVisibility(View.VISIBLE);
        }
    }

    protected void updateGpsState() {
        // A null manager counts as GPS being off. The settings dialog is shown only when enabled,
        // and at most once while App's shown flag stays set.
        if ((locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsDisabledText.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            gpsDisabledText.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.GONE);
            if (App.getInstance().isGpsDialogEnabled() && !App.getInstance().isGpsDialogShown()) {
                App.getInstance().setGpsDialogShown(true);
                showGpsDisabledDialog();
            }
        }
    }

    private void onMapPointSelected(LatLng point) {
        if (point != null) {
            GeoPoint geoPoint =
                    new GeoPoint(point.getLatitude(), point.getLongitude());
            // The point is checked against the filter as a bare Address. A rejection with
            // suggestions opens the dialog; otherwise the point is geocoded, even if it was
            // rejected.
            if (!addressFilter.isAllowed(new Address(geoPoint))) {
                List<AddressSuggestion> results = addressFilter.getSuggestions();
                if (results != null && !results.isEmpty()) {
                    showAddressChoiceDialog(results);
                    return;
                }
            }
            new GeocodeTask().execute(geoPoint);
        }
    }

    /**
     * Validates the order and shows an error dialog when it can't be sent
     */
    private boolean validateOrder() {
        Order order = buildOrder();
        // validate returns 0 for a valid order, otherwise a string resource id that is shown as
        // the message. The destination is required when the app requires it or fixyMode is 2.
        int status = OrderUtils
                .validate(order,
                        App.getInstance().isAddressToRequired() || fixyMode == 2);
        if (status != 0) {
            showMessageDialog(status);
            return false;
        }
        // A scheduled order cannot target a specific taxi, which is selection type 3.
        if (order.pickupDate != order.orderDate && selectionType == 3) {
            showMessageDialog(R.string.cannot_select_taxi_for_term_order);
            return false;
        }
        return true;
    }

    private void setSelectionType(int selectionType) {
        setSelectionType(selectionType, true);
    }

    private void setSelectionType(int selectionType, boolean makeSimulation) {
        this.selectionType = selectionType;
        // Types 1 and 2 set their label and drop any chosen taxi. Type 3 keeps both, since
        // setSelectedTaxi has already set them.
        switch (this.selectionType) {
            case 1:
                selectionTypeText.setText(getString(R.string.nearest_taxi));
                selectedTaxi = null;
                break;
            case 2:
                selectionTypeText.setText(getString(R.string.cheapest_taxi));
                selectedTaxi = null;
                break;
            default:
                break;
        }
        if (makeSimulation) {
            simulateOrder();
        }
    }

    private void clearAddressTo(String message) {
        // A new empty Address replaces the old one, so the field is never left null; the marker is
        // hidden.
        addressTo = new Address();
        addressToText.setText(null);
        addressToText.setHint(message);
        updateAddressToSymbol(null);
    }

    private void clearAddressFrom(String message) {
        addressFrom = new Address();
        addressFromText.setText(null);
        addressFromText.setHint(message);
        updateAddressFromSymbol(null);
    }

    private void setPickupDate(Date date) {
        pickupDate = date;
        // A date forces the nearest-taxi type without a simulation of its own, and the single
        // simulation at the end covers both changes.
        if (pickupDate != null) {
            pickupDateText.setText(DateUtils.formatDate(this, pickupDate));
            setSelectionType(1, false);
        } else {
            pickupDateText.setText(R.string.as_soon_as_possible);
        }
        simulateOrder();
    }

    private void setSelectedTaxi(Taxi taxi) {
        selectedTaxi = taxi;
        // A null taxi falls back to nearest. Otherwise type 3 is set directly and the label shows
        // the taxi's name.
        if (selectedTaxi == null) {
            setSelectionType(1);
        } else {
            selectionType = 3;
            selectionTypeText.setText(selectedTaxi.name);
        }
        simulateOrder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map view is given each lifecycle event by the matching activity callback.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is destroyed, then both threads quit, dropping any queued requests.
        mapView.onDestroy();
        quitHandlerThread();
        quitTaxisHandlerThread();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause mirrors onResume: pollers, location updates, the editor and the taxi poll chain
        // are all stopped.
        mapView.onPause();
        ordersService.pause();
        taxisService.pause();
        stopLocationUpdates();
        if (editAddressView != null) {
            editAddressView.pause();
        }
        // Stopping polling clears the queue; a request already running sees the flag and queues
        // nothing more.
        stopTaxisPolling();
    }

    private void updateVouchers() {
        String phone = App.getInstance().getStoredPhoneNumber();
        ArrayList<Integer> corporationIds = new ArrayList<>();
        // The stored phone number and the ids of every corporation in App are sent together in one
        // vouchers request.
        for (Corporate corporation : App.getInstance().getCorporates()) {
            corporationIds.add(corporation.id);
        }
        VouchersTask task = new VouchersTask(phone, corporationIds,
                new VouchersTask.Listener() {
                    @Override
                    public void onResult(ArrayList<Voucher> vouchers) {
                        // Vouchers are saved only when at least one is returned.
                        if (vouchers.size() > 0) {
                            new SaveVouchersTask(vouchers, new SaveVouchersTask.Listener() {
                                @Override
                                public void onFinished() {
                                    Log.d("MainAdvancedActivity", "Vouchers accounts by phone number updated.");
                                }
                            }).execute();
                        }
                    }
                });
        task.execute();
    }

    /**
     * Removes taxi markers from the map
     */
    public void clearTaxiSymbols() {
        // Markers are deleted only when the map, the manager and a previous batch all exist.
        if (mapboxMap != null && symbolManager != null && taxiSymbols != null) {
            symbolManager.delete(taxiSymbols);
            taxiSymbols = null;
        }
    }

    /**
     * Shows taxi markers, or corporation markers when zoomed out
     */
    public void showTaxis(ArrayList<TaxiPosition> positions) {
        if (mapboxMap != null && symbolManager != null) {
            clearTaxiSymbols();
            List<SymbolOptions> taxiOptionsList = new ArrayList<>();
            // At zoom 8.5 or more, each vehicle with non-zero coordinates gets a marker at size
            // 0.7. Below that, one larger marker is drawn per corporation in App, and the
            // positions argument is not used.
            if (mapboxMap.getCameraPosition().zoom >= 8.5) {
                for (TaxiPosition position : positions) {
                    if (position.latitude != 0.0 && position.longitude != 0.0) {
                        SymbolOptions taxiOptions = new SymbolOptions();
                        taxiOptions.withLatLng(new LatLng(position.latitude, position.longitude));
                        taxiOptions.withIconImage("icon-image-taxi");
                        taxiOptions.withIconSize(0.7f);
                        taxiOptions.withSymbolSortKey(9.0f);
                        taxiOptionsList.add(taxiOptions);
                    }
                }
            } else {
                for (Corporate corporation : App.getInstance().getCorporates()) {
                    SymbolOptions taxiOptions = new SymbolOptions();
                    taxiOptions.withLatLng(new LatLng(corporation.lat, corporation.lng));
                    taxiOptions.withIconImage("icon-image-taxi");
                    taxiOptions.withIconSize(1.1f);
                    taxiOptions.withSymbolSortKey(9.0f);
                    taxiOptionsList.add(taxiOptions);
                }
            }
            // All markers are created in one batch and kept so that the next call can delete them
            // together.
            taxiSymbols = symbolManager.create(taxiOptionsList);
        }
    }

    /**
     * A SocketClient.Listener callback that does nothing on this screen.
     */
    @Override
    public void onError() {
    }

}
