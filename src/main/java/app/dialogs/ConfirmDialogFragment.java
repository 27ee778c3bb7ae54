/*
 * Shows a yes/no confirmation dialog and reports only the positive button to the hosting activity,
 * which must implement ConfirmListener. The listener is taken from the activity in onAttach and
 * cleared in onDetach, so clicks are forwarded only while the fragment is attached.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.common.StringIds;

public class ConfirmDialogFragment extends DialogFragment {
    private ConfirmListener listener = null;

    public static ConfirmDialogFragment newInstance() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringIds.confirmMessage);
        builder.setPositiveButton(StringIds.confirmButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this fragment itself, which is the only data the callback receives.
                listener.onConfirm(ConfirmDialogFragment.this);
            }
        });
        // A null click listener means the cancel button just closes the dialog with no callback.
        builder.setNegativeButton(StringIds.cancelButton, null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the required interface, rather
            // than later when the button is clicked.
            listener = (ConfirmListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ConfirmListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ConfirmListener {
        void onConfirm(ConfirmDialogFragment fragment);
    }
}
