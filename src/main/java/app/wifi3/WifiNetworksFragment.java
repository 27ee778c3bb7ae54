/*
 * Dialog that lists nearby Wi‑Fi networks and acts as the view for a WifiScanController.
 * onCreateScope builds the controller, which must exist before onCreateDialog wires the adapter's
 * clicks to it and registers its receivers. onResume and onPause start and stop scanning, and
 * onDestroyView unregisters the receivers. The controller decides which of four panels is shown
 * (loading, list, empty or error), and each show method makes exactly one of them visible.
 */
package app.wifi3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;
import app.wifi.WifiNetwork;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import wifi2.WifiPasswordDialog;

public class WifiNetworksFragment extends ScopedDialogFragment implements WifiScanController.WifiNetworksView {

	public static WifiNetworksFragment newInstance() {
		return new WifiNetworksFragment();
	}

	private View emptyView;
	private View errorView;
	private View loadingView;
	private RecyclerView networkList;
	private WifiNetworkAdapter adapter;
	private ActivityBundle screenState2;
	private WifiScanController scanController;

	@Override
	public void onResume() {
		super.onResume();
		scanController.resume();
	}

	@Override
	public void showWifiDetails(WifiNetwork network) {
		// getFragmentManager returns null once the fragment is no longer attached, and then
		// nothing is shown.
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}

		DialogFragment dialog = WifiPasswordDialog.newInstance(network.scanResult);
		// show throws IllegalStateException after the state has been saved; the exception is
		// recorded to Crashlytics instead of crashing the app.
		try {
			dialog.show(manager, "wifiNetworksDialog");
		} catch (IllegalStateException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void showLoading() {
		networkList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		// Inflated with no parent because the AlertDialog builder hosts the view.
		View view = View.inflate(context, LayoutIds.WIFI_NETWORKS_DIALOG, null);

		networkList = (RecyclerView) view.findViewById(ViewIds.networkList);
		loadingView = view.findViewById(ViewIds.loadingView);
		emptyView = view.findViewById(ViewIds.emptyView);
		errorView = view.findViewById(ViewIds.errorView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		networkList.setLayoutManager(layoutManager);

		adapter = new WifiNetworkAdapter(context, LayoutInflater.from(context));
		// Both clicks go to the controller, which dismisses this dialog through retry and then
		// opens the password dialog for the network.
		adapter.setOnItemClickListener(new WifiNetworkAdapter.OnNetworkClickListener() {
			@Override
			public void onNetworkClick(WifiNetworkAdapter parent, WifiNetworkAdapter.NetworkItem item) {
				scanController.onNetworkClicked(item.network);
			}

			@Override
			public void onInfoClick(WifiNetworkAdapter parent, WifiNetworkAdapter.NetworkItem item) {
				scanController.onDetailsRequested(item.network);
			}
		});
		networkList.setAdapter(adapter);

		// Registered here and unregistered in onDestroyView, so the pair follows the dialog's view
		// lifetime; registerReceivers also draws the first state.
		scanController.registerReceivers();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(StringIds.wifiNetworksTitle);
		// With a null listener the button simply closes the dialog.
		builder.setPositiveButton(StringIds.dismissLabel, null);
		return builder.create();
	}

	@Override
	protected void onCreateScope(ScreenState screenState, ActivityBundle screenState2) {
		this.screenState2 = screenState2;
		// The hotspot actions from the session info serve as the source of the current connection.
		scanController = new WifiScanController(this, getContext(), screenState.sessionInfo.hotspotActions);
	}

	@Override
	public void showEmpty() {
		loadingView.setVisibility(View.GONE);
		networkList.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		scanController.unregisterReceivers();
	}

	@Override
	public void showError() {
		loadingView.setVisibility(View.GONE);
		networkList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void retry() {
		// retry only dismisses this dialog, and does nothing when there is no fragment manager.
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}

		dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		scanController.pause();
	}

	@Override
	public void showNetworks(List networks) {
		loadingView.setVisibility(View.GONE);
		// Hands the rows to the adapter, which replaces its contents and rebinds them.
		adapter.setItems(networks);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		networkList.setVisibility(View.VISIBLE);
	}

}
