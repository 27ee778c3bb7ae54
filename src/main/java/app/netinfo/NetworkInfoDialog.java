/*
 * Shows one network interface in a dialog whose positive button asks the presenter to connect to
 * it. newInstance stores the interface name in the arguments, and onInitData hands it to the
 * presenter built in onCreateScope. onCreateDialog binds the text views and then calls
 * presenter.render(), which fills them through showNetwork, may set buttonHidden, or dismisses
 * through showEmpty if nothing was selected. The builder reads buttonHidden only after render()
 * returns, so a hide requested during render removes the connect button before it exists.
 */
package app.netinfo;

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

import app.media.DisplayUtils;
import app.network.NetworkLabels;
import app.network2.NetworkInfo2;
import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;

public class NetworkInfoDialog extends ScopedDialogFragment implements NetworkInfoPresenter.NetworkInfoView {
    /**
     * Set once and never cleared; it decides both whether a connect button is added and whether
     * the negative button reads close or cancel.
     */
    private boolean buttonHidden = false;
    private TextView nameText;
    private TextView typeText;
    private TextView rxText;
    private TextView txText;
    private NetworkInfoPresenter presenter;

    public static NetworkInfoDialog newInstance(String addr) {
        NetworkInfoDialog frag = new NetworkInfoDialog();
        Bundle args = new Bundle();
        // The key must match the one read in onInitData, or the presenter receives null and
        // selects nothing.
        args.putString("networkInterface", addr);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onCreateScope(ScreenState state, ActivityBundle activityBundle) {
        presenter = new NetworkInfoPresenter(this, state.theme.networkRegistry, state.config);
    }

    @Override
    protected void onInitData(ActivityBundle activityBundle, Bundle savedInstanceState) {
        String addr = getArguments().getString("networkInterface");
        presenter.selectNetwork(addr);
    }

    /**
     * presenter.render() in L4 can call this before the dialog exists; getDialog() is then null, and only
     * the flag is set, which L4 reads below.
     */
    public void hidePositiveButton() {
        if (getDialog() != null && !buttonHidden)
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        buttonHidden = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View contentView = View.inflate(context, LayoutIds.dialogNetworkInfo, null);

        // These must be bound before render() below, because showNetwork writes into them straight
        // away.
        typeText = contentView.findViewById(ViewIds.networkTypeText);
        nameText = contentView.findViewById(ViewIds.networkNameText);
        rxText = contentView.findViewById(ViewIds.rxText);
        txText = contentView.findViewById(ViewIds.txText);

        builder.setView(contentView);
        presenter.render();

        // With the button hidden the dialog has only the negative button, labelled close instead
        // of cancel.
        if (!buttonHidden) {
            builder.setPositiveButton(StringIds.connect,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.connect();
                        }
                    });
        }
        builder.setNegativeButton(buttonHidden ? StringIds.close : StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        builder.setTitle(StringIds.networkInfoTitle);
        return builder.create();
    }

    @Override
    public void showEmpty() {
        // dismiss() is called only when getFragmentManager() is non-null.
        if (getFragmentManager() == null) {
            return;
        }

        dismiss();
    }

    @Override
    public void showNetwork(String ipAdr, NetworkInfo2.NetworkType type, int rssi, int priority) {
        // The presenter passes the interface name here, so the ipAdr argument holds that name.
        nameText.setText(ipAdr);
        typeText.setText(NetworkLabels.labelFor(type));
        rxText.setText(DisplayUtils.formatIpAddress(rssi));
        txText.setText(DisplayUtils.formatIpAddress(priority));
    }
}
