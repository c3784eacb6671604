/*
 * Builds one modal tour step as an alert dialog that holds a message and a single positive button.
 * The caller passes the text and whether this is the last step, sets onConfirmListener, and shows
 * the dialog. Pressing the button closes the dialog and calls the listener, so a step ends only
 * through that press.
 */
package shared.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * One step of a tour: a message and a confirm button that closes the dialog and tells
 * onConfirmListener.
 */
public class TourDialog extends DialogFragment {

    /**
     * Called when the confirm button is pressed.
     */
    public interface OnConfirmListener {
        void onConfirmButtonClick();
    }

    public OnConfirmListener onConfirmListener;
    public String message;
    public boolean last;

    /**
     * Constructor
     *
     * @param message the text of this step
     * @param last whether this is the last step, whose button says done instead of next
     */
    public TourDialog(String message, boolean last) {
        this.message = message;
        this.last = last;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The tour goes on only through the button, so the dialog cannot be cancelled.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(last ? R.string.done : R.string.next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alert dialog closes itself after this click. onConfirmListener is
                        // called without a null check, so it must be set before the press.
                        onConfirmListener.onConfirmButtonClick();
                    }
                })
                .create();
    }
}
