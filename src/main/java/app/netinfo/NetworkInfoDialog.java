package app.netinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.c_2;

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
    private boolean buttonHidden = false;
    private TextView nameText;
    private TextView typeText;
    private TextView rxText;
    private TextView txText;
    private NetworkInfoPresenter presenter;

    /**
     * onInitData reads addr back from the "networkInterface" argument to pick the network.
     */
    public static NetworkInfoDialog newInstance(String addr) {
        NetworkInfoDialog frag = new NetworkInfoDialog();
        Bundle args = new Bundle();
        args.putString("networkInterface", addr);
        frag.p4(args);
        return frag;
    }

    @Override
    protected void onCreateScope(ScreenState state, ActivityBundle activityBundle) {
        presenter = new NetworkInfoPresenter(this, state.theme.networkRegistry, state.config);
    }

    @Override
    protected void onInitData(ActivityBundle activityBundle, Bundle savedInstanceState) {
        String addr = f2().getString("networkInterface");
        presenter.selectNetwork(addr);
    }

    /**
     * presenter.render() in L4 can call this before the dialog exists; J4() is then null, and only
     * the flag is set, which L4 reads below.
     */
    public void hidePositiveButton() {
        if (J4() != null && !buttonHidden)
            ((c_2) J4()).j(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        buttonHidden = true;
    }

    @Override
    public Dialog L4(Bundle savedInstanceState) {
        Context context = h2();
        c_2.a_2 builder = new c_2.a_2(h2());
        View contentView = View.inflate(context, LayoutIds.dialogNetworkInfo, null);

        typeText = contentView.findViewById(ViewIds.networkTypeText);
        nameText = contentView.findViewById(ViewIds.networkNameText);
        rxText = contentView.findViewById(ViewIds.rxText);
        txText = contentView.findViewById(ViewIds.txText);

        builder.o(contentView);
        // This must run before the buttonHidden check, because render may set that flag.
        presenter.render();

        // Without this button the dialog offers only the negative one, which is then labelled
        // Close instead of Cancel.
        if (!buttonHidden) {
            builder.j(StringIds.connect,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.connect();
                        }
                    });
        }
        builder.h(buttonHidden ? StringIds.close : StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        builder.m(StringIds.networkInfoTitle);
        return builder.a();
    }

    @Override
    public void showEmpty() {
        // H4() is called only when p2() is non-null.
        if (p2() == null) {
            return;
        }

        H4();
    }

    @Override
    public void showNetwork(String ipAdr, NetworkInfo2.NetworkType type, int rssi, int priority) {
        nameText.setText(ipAdr);
        typeText.setText(NetworkLabels.labelFor(type));
        rxText.setText(DisplayUtils.formatIpAddress(rssi));
        txText.setText(DisplayUtils.formatIpAddress(priority));
    }
}
