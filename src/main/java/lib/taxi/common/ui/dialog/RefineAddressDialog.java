/*
 * Shows two edit fields with the address's street and house number, and passes a corrected copy to
 * the listener on OK. The copy takes the original's city, coordinates and type, and only the two
 * edited fields change, trimmed. The original object is never written. Cancel closes the dialog
 * and reports nothing.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanenor.tma.jadymy.R;

import lib.taxi.core.client.http.model.Address;

/**
 * Lets the user correct the street and house number of an address; the location is kept.
 */
public class RefineAddressDialog {

    public interface Listener {
        void onAddressRefined(Address address);
    }

    private final Context context;
    private final Address address;
    private Listener listener;

    public RefineAddressDialog(Context context, Address address) {
        this.context = context;
        this.address = address;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText streetEdit = new EditText(context);
        streetEdit.setHint(R.string.street);
        streetEdit.setText(address.street);
        final EditText houseNumberEdit = new EditText(context);
        houseNumberEdit.setHint(R.string.house_number);
        houseNumberEdit.setText(address.houseNumber);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The cast truncates, e.g. 16 dp at density 1.5 gives 24 px, and at 1.33 gives 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // No bottom padding, because the dialog's button bar follows the fields.
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(streetEdit);
        layout.addView(houseNumberEdit);

        new AlertDialog.Builder(context)
                .setTitle(R.string.refine_address)
                .setView(layout)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new object is built, so the caller's address stays unchanged whatever
                        // is typed.
                        Address refined = new Address();
                        refined.city = address.city;
                        refined.latitude = address.latitude;
                        refined.longitude = address.longitude;
                        refined.type = address.type;
                        // Trimmed, so a field of only spaces gives an empty street.
                        refined.street = streetEdit.getText().toString().trim();
                        refined.houseNumber = houseNumberEdit.getText().toString().trim();
                        if (listener != null) {
                            listener.onAddressRefined(refined);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
