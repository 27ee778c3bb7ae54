/*
 * Asks the user for a name in a text field prefilled with a default, then hands the result to the
 * hosting activity through NameInputListener. newInstance stores the type and default name in the
 * arguments Bundle, onCreate reads them back, and onCreateDialog, which the fragment framework
 * calls after onCreate, uses them to build the dialog. On confirm the typed text is saved in
 * enteredName before the listener is called, so the listener can read it through getEnteredName,
 * along with getType and getDefaultName.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

public class NameInputDialogFragment extends DialogFragment {
    private NameInputListener listener = null;
    private int type;
    private String defaultName;
    /**
     * Stays null until the confirm button is pressed, and cancelling leaves it null.
     */
    private String enteredName = null;

    /**
     * The values go through the arguments Bundle rather than fields, so they are restored when the
     * framework recreates the fragment.
     */
    public static NameInputDialogFragment newInstance(int type, String defaultName) {
        NameInputDialogFragment fragment = new NameInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("defaultName", defaultName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int newTitle;
        final FragmentActivity activity = getActivity();
        View dialogView = View.inflate(getActivity(), LayoutIds.nameDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancelling with the back key closes the dialog without calling onNameCancelled; only the
        // cancel button triggers that callback.
        builder.setCancelable(true);
        final EditText editText = (EditText)dialogView.findViewById(ViewIds.nameInput);
        // A null default name leaves the field empty.
        editText.setText(defaultName);
        builder.setView(dialogView);
        builder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNameCancelled(NameInputDialogFragment.this);
            }
        });
        // only type 0 gets a title; the confirm label depends on the type
        if (type == 0) {
            builder.setTitle(StringIds.nameTitle);
            newTitle = StringIds.nameTypeZeroButton;
        } else {
            newTitle = StringIds.nameOtherTypeButton;
        }
        builder.setPositiveButton(newTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time, so the stored name is whatever the field holds when confirm
                // is pressed, including an empty string.
                enteredName = editText.getText().toString();
                listener.onNameEntered(NameInputDialogFragment.this);
            }
        });
        return builder.create();
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getEnteredName() {
        return enteredName;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host activity does not implement NameInputListener.
            listener = (NameInputListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + NameInputListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments returns null for a fragment built without newInstance, and these reads then
        // throw.
        type = args.getInt("type");
        defaultName = args.getString("defaultName");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface NameInputListener {
        void onNameEntered(NameInputDialogFragment fragment);
        void onNameCancelled(NameInputDialogFragment fragment);
    }
}
