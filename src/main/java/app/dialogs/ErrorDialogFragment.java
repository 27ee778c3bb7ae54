/*
 * Builds a fixed error alert with a title, a message and one button, all from StringIds; it takes
 * no arguments and reports nothing back.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.common.StringIds;

public class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringIds.errorTitle);
        builder.setMessage(StringIds.errorMessage);
        // A null click listener makes the button only close the dialog.
        builder.setPositiveButton(getText(StringIds.errorButton), null);
        return builder.create();
    }
}
