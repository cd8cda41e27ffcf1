/*
 * Returns the newest cached fix across the device's enabled location providers, through one shared
 * instance and without asking for fresh updates. requestLocation wraps the same lookup in a
 * callback.
 */
package lib.taxi.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.quanenor.tma.application.App;

/**
 * The device's location as the platform's LocationManager knows it.
 */
public class LocationProvider {
    private static final LocationProvider INSTANCE = new LocationProvider();

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The newest fix of any provider, or null without one or without the permission.
     */
    public Location getLastLocation() {
        App app = App.getInstance();
        // Either fine or coarse permission is enough; it gives up only when both are missing.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and the fix with the latest time wins
        // whatever its accuracy.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Hands the last location, or null, to the listener.
     */
    public void requestLocation(OnSuccessListener<Location> listener) {
        // The listener runs synchronously on the caller's thread before this method returns, and
        // it may receive null.
        listener.onSuccess(getLastLocation());
    }
}
