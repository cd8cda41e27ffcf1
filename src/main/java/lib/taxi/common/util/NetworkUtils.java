/*
 * Checks for a connected active network and, given an Activity, shows a long toast when there is
 * none.
 */
package lib.taxi.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quanenor.tma.jadymy.R;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Tells the user when there is no connection.
     */
    public static boolean checkNetwork(Activity activity) {
        // Returns true when online, so a caller can guard a request with one condition.
        if (isNetworkAvailable(activity)) {
            return true;
        }
        Toast.makeText(activity, R.string.address_no_http_connection, Toast.LENGTH_LONG).show();
        return false;
    }
}
