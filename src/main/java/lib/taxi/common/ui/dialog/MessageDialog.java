/*
 * An AlertDialog with a title and an optional message, plus helpers that take button labels as
 * string resource ids. The buttons have to be set before the dialog is shown.
 */
package lib.taxi.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        // With a null message the dialog shows only its title and buttons.
        if (message != null) {
            setMessage(message);
        }
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }
}
