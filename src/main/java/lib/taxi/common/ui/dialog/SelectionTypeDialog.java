/*
 * Shows a single-choice dialog with the two selection types and hands the picked one to a
 * Listener. The current type decides which row starts checked. setListener must be called before
 * the user taps a row to receive the choice, and a tap closes the dialog at once.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quanenor.tma.jadymy.R;

/**
 * Chooses how the taxi is selected: 1 the nearest, 2 the cheapest.
 */
public class SelectionTypeDialog {

    public interface Listener {
        void onSelect(int selectionType);
    }

    private final Context context;
    private final int selectionType;
    /**
     * Null until setListener is called; a tap with no listener only closes the dialog.
     */
    private Listener listener;

    public SelectionTypeDialog(Context context, int selectionType) {
        this.context = context;
        this.selectionType = selectionType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = {
                context.getString(R.string.nearest_taxi),
                context.getString(R.string.cheapest_taxi)
        };
        // Any other type (such as 3, a taxi picked on the map) leaves nothing checked.
        int checked = selectionType == 1 || selectionType == 2 ? selectionType - 1 : -1;
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // Rows are zero-based while types start at 1, so tapping the second
                            // row (which is 1) reports type 2.
                            listener.onSelect(which + 1);
                        }
                    }
                })
                .show();
    }
}
