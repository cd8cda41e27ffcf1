/*
 * Builds a date picker and a time picker in a scrolling layout, starting from the given time or
 * from half an hour ahead. OK joins both pickers into one Date, and the neutral button reports
 * null for as soon as possible. Closing the dialog any other way reports nothing.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.quanenor.tma.jadymy.R;

import java.util.Calendar;
import java.util.Date;

import lib.taxi.common.util.DateUtils;

/**
 * Picks the pickup date and time, or "as soon as possible", which is reported as null.
 */
public class PickupDateDialog {

    public interface Listener {
        void onSelect(Date selectedDate);
    }

    private final Context context;
    private final long initialTimeMillis;
    private Listener listener;

    /**
     * @param initialTimeMillis the date shown first; 0 means none yet, then now + 30 minutes is shown
     */
    public PickupDateDialog(Context context, long initialTimeMillis) {
        this.context = context;
        this.initialTimeMillis = initialTimeMillis;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        // 30 * 60 * 1000 ms is 30 minutes, e.g. 14:10 now gives 14:40 at first.
        calendar.setTimeInMillis(initialTimeMillis != 0 ? initialTimeMillis
                : DateUtils.now().getTime() + 30 * 60 * 1000L);

        final DatePicker datePicker = new DatePicker(context);
        // Hides the calendar view so only the compact date selectors appear.
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        // Follows the device's 12 or 24 hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The two pickers together may be taller than the screen, so they scroll.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar selected = Calendar.getInstance();
                        // Clearing first drops seconds and milliseconds, e.g. 14:40 is sent as
                        // 14:40:00.000 and not with the seconds of the current time.
                        selected.clear();
                        // DatePicker and Calendar both count months from 0, so the month passes
                        // through unchanged.
                        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        if (listener != null) {
                            listener.onSelect(selected.getTime());
                        }
                    }
                })
                .setNeutralButton(R.string.as_soon_as_possible, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Null is the as soon as possible answer, so a listener has to handle
                            // it.
                            listener.onSelect(null);
                        }
                    }
                })
                .show();
    }
}
