/*
 * Wraps an AlertDialog that lists the addresses by their toString text and reports the result to
 * an optional listener. Choosing an item dismisses the dialog without cancelling it, so only
 * onAddressSelected is called. Both the cancel button and cancelling by back lead to onCancel, and
 * each of them does so once.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quanenor.tma.jadymy.R;

import java.util.ArrayList;

import lib.taxi.core.client.http.model.Address;

/**
 * Lets the user pick one of several addresses found for the same search.
 */
public class AddressChoiceDialog {

    public interface Listener {
        void onCancel();

        void onAddressSelected(Address address);
    }

    private final Context context;
    /**
     * The list is held, not copied, so changing it before show changes what is shown.
     */
    private final ArrayList<Address> addresses;
    private Listener listener;

    public AddressChoiceDialog(Context context, ArrayList<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        // The items are built in list order, so the index passed to onClick selects the matching
        // address.
        String[] items = new String[addresses.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = addresses.get(i).toString();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.address_choice_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener the dialog still closes, but the choice is lost.
                        if (listener != null) {
                            listener.onAddressSelected(addresses.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                // The back key cancels instead of clicking a button, so it is reported here.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
