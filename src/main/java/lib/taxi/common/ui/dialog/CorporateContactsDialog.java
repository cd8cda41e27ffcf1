/*
 * Shows a list dialog titled with the city's name, with one entry per contact of city.contacts.
 * Tapping an entry passes that contact to the listener. Cancel only closes the dialog and reports
 * nothing.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.base.net.api.catalog.model.CatalogCity;
import lib.taxi.core.client.call.model.Contact;

/**
 * Lists the taxi companies of a catalog city, so the user can pick one to call.
 */
public class CorporateContactsDialog {

    public interface Listener {
        void onContactSelected(Contact contact);
    }

    private final Context context;
    private final CatalogCity city;
    private Listener listener;

    public CorporateContactsDialog(Context context, CatalogCity city) {
        this.context = context;
        this.city = city;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        // Final so the click handler can read it; items are built in the same order, so which is a
        // valid index into it.
        final ArrayList<Contact> contacts = city.contacts;
        String[] items = new String[contacts.size()];
        for (int i = 0; i < items.length; i++) {
            Contact contact = contacts.get(i);
            // Each entry shows two lines: the name, then the phone.
            items[i] = contact.name + "\n" + contact.phone;
        }
        new AlertDialog.Builder(context)
                .setTitle(city.name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onContactSelected(contacts.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
