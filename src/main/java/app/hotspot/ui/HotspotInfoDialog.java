/*
 * Shows an SSID and password in an AlertDialog. newInstance stores both strings in the fragment
 * arguments, and onCreateDialog inflates the layout, reads them back and fills the two text views.
 * Keeping the values in arguments lets the framework recreate the dialog with the same text.
 */
package app.hotspot.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.settings.ScopedDialogFragment;

/**
 * Dialog displaying hotspot SSID and password.
 */
public class HotspotInfoDialog extends ScopedDialogFragment {

    private TextView ssidView;
    private TextView passwordView;

    /**
     * The keys "ssid" and "password" must match the reads in onCreateDialog.
     */
    public static HotspotInfoDialog newInstance(String ssid, String password) {
        HotspotInfoDialog dialog = new HotspotInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("password", password);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(context, LayoutIds.layoutHotspotInfo, null);
        ssidView = view.findViewById(ViewIds.ssidText);
        passwordView = view.findViewById(ViewIds.passwordText);
        String ssid = getArguments().getString("ssid");
        String password = getArguments().getString("password");
        ssidView.setText(ssid);
        passwordView.setText(password);
        builder.setView(view);
        // The listener does nothing; AlertDialog dismisses itself when one of its buttons is
        // pressed.
        builder.setPositiveButton(StringIds.closeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setTitle("Hotspot info");
        return builder.create();
    }
}
