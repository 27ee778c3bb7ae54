/*
 * Hosts NetworkCenterFragment in a single container and handles the network dialog callbacks.
 * Connect and forget go straight to AppComponents.services.networkManager, save is forwarded to
 * the fragment, and the cancel callbacks do nothing. The fragment is created only on a fresh
 * launch and receives the intent extras as arguments. Back and the home/up item both finish the
 * activity.
 */
package com.evmedor.talkie.networkcenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.core.AppComponents;

public class NetworkCenterActivity extends BaseActivity implements NetworkCenterListener, NetworkSelectionListener, NetworkCredentialsListener {
    /**
     * Returns null when the container holds no fragment. The cast assumes that any fragment there
     * is a NetworkCenterFragment.
     */
    private NetworkCenterFragment getContentFragment() {
        return (NetworkCenterFragment) getSupportFragmentManager().findFragmentById(CoreIds.fragment_container);
    }


    @Override
    public void onCancelConnect(WifiCredentials wc) {
        // nothing to do
    }

    @Override
    public void connectToNetwork(WifiCredentials wc) {
        AppComponents.services.networkManager.connect(wc.getNetworkName(), wc.getPassword());
    }

    @Override
    public void onCancelForget(NetworkIdentifier ni) {
        // nothing to do
    }

    @Override
    public void forgetNetwork(NetworkIdentifier ni) {
        AppComponents.services.networkManager.forgetNetwork(ni.getNetworkId());
    }

    @Override
    public void onCancelSave(NetworkSaveRequest request) {
        // nothing to do
    }

    @Override
    public void saveNetwork(NetworkSaveRequest request) {
        NetworkCenterFragment ncf = getContentFragment();

        // If the fragment is not in the container, the save request is dropped.
        if (ncf != null) {
            ncf.saveNetwork(request.getNetworkName(), request.getNetworkType(), request.getPassword());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoreLayouts.simple_fragment_activity);

        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one here would stack a duplicate.
        if (savedInstanceState == null) {

            NetworkCenterFragment ncf = new NetworkCenterFragment();
            ncf.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(CoreIds.fragment_container, ncf)
                    .commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection 
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
