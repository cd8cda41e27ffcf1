/*
 * Keeps the gap between the server clock and the device clock so that now() reads server time, and
 * parses and formats dates and arrival times for display.
 */
package lib.taxi.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.quanenor.tma.jadymy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Server time less this device's time, in milliseconds.
     */
    private static long serverOffset = 0;

    public static void setServerTime(Date serverTime) {
        // Example: a server clock 1500 ms ahead of the device gives an offset of 1500, which now()
        // adds to every reading; until this runs the offset is 0.
        serverOffset = serverTime.getTime() - System.currentTimeMillis();
    }

    public static Date now() {
        return new Date(System.currentTimeMillis() + serverOffset);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        // Locale.US keeps parsing independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The arrival time is in seconds; a negative one means that there is no estimate.
     */
    public static String formatArrivalTime(Context context, int arrivalTime) {
        if (arrivalTime < 0) {
            return context.getString(R.string.unknown);
        }
        // Adding 59 before the division rounds seconds up to whole minutes: 61 s shows 2, 60 shows
        // 1 and 0 shows 0.
        return context.getString(R.string.arrival_minutes, (arrivalTime + 59) / 60);
    }
}
