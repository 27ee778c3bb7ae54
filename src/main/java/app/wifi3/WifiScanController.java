/*
 * Drives the Wi‑Fi list view. A WifiScanner holds the latest scan results, and a timer asks it to
 * rescan every five seconds while Wi‑Fi is on and the view is visible. Each results or hotspot
 * broadcast rebuilds the rows and picks the loading, list, empty or error panel. The view must
 * call registerReceivers after it is created and unregisterReceivers before teardown, and call
 * resume and pause around visibility.
 */
package app.wifi3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.wifi.WifiNetwork;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import hotspot.HotspotActions;

import app.broadcast.LocalBroadcasts;

import wifi.monitor.WifiConnectionInfo;

public class WifiScanController {

	public interface WifiNetworksView {

		public void retry();

		public void showLoading();

		public void showNetworks(List networks);

		public void showEmpty();

		public void showError();

		public void showWifiDetails(WifiNetwork network);

	}

	private Context context;
	private WifiManager wifiManager;
	private boolean visible;
	private Timer scanTimer;
	private WifiNetworksView view;
	private WifiScanner scanner;
	private HotspotActions connectionStatus;
	/**
	 * Scan results and hotspot updates both trigger a full rebuild of the rows.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateView();
		}
	};
	/**
	 * A system Wi‑Fi state change starts or stops the timer and redraws; for example, turning
	 * Wi‑Fi off stops scanning and shows the loading panel.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				updateTimer();
				updateView();
			}
		}
	};

	public WifiScanController(WifiNetworksView view, Context context, HotspotActions connectionStatus) {
		this.view = view;
		this.context = context;
		this.connectionStatus = connectionStatus;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		scanner = new WifiScanner(context);
	}

	/**
	 * A running timer is kept as it is. The first scan fires immediately (delay 0), then every
	 * 5000 ms on the Timer's own thread.
	 */
	private synchronized void startScanTimer() {
		if (scanTimer != null) {
			return;
		}

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				scanner.startScan();
			}
		}, 0, 5000);

		scanTimer = timer;
	}

	/**
	 * Does nothing when no timer is running; the field is cleared after cancel so that
	 * startScanTimer can create a new timer.
	 */
	private synchronized void stopScanTimer() {
		if (scanTimer == null) {
			return;
		}

		scanTimer.cancel();
		scanTimer = null;
	}

	/**
	 * While Wi‑Fi is off this shows the loading panel rather than an empty list.
	 */
	private void updateView() {
		if (!wifiManager.isWifiEnabled()) {
			view.showLoading();
		}
		else {
			List results = scanner.getResults();
			WifiConnectionInfo wifiInfo = connectionStatus.getCurrentConnection();
			List networks = new ArrayList();

			for (Iterator iterator = results.iterator(); iterator.hasNext();) {
				ScanResult result = (ScanResult) iterator.next();
				WifiNetwork wifiNetwork = WifiNetwork.fromScanResult(result);
				// A row is marked connected when its BSSID equals that of the current hotspot
				// connection; with no connection, no row is. Every row is passed remembered =
				// true.
				boolean isConnected = wifiInfo != null && wifiNetwork.bssid.equals(wifiInfo.bssid);
				WifiNetworkAdapter.NetworkItem item = new WifiNetworkAdapter.NetworkItem(wifiNetwork, isConnected,
						true);
				networks.add(item);
			}

			if (networks.size() == 0) {
				// Without an enabled location provider show the error view instead of the empty view
				boolean isLocationEnabled = true;

				// If reading the location providers throws, the flag stays true, so the empty
				// panel is shown and the exception is recorded.
				try {
					LocationManager locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					// The error panel is shown only when both the GPS and network providers are
					// off; either one being on counts as enabled.
					if (!gpsEnabled && !networkEnabled) {
						isLocationEnabled = false;
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}

				if (!isLocationEnabled) {
					view.showError();
				}
				else {
					view.showEmpty();
				}
			}
			else {
				view.showNetworks(networks);
			}
		}
	}

	/**
	 * Scanning needs Wi‑Fi on and the view visible; if either is false the timer stops.
	 */
	private void updateTimer() {
		if (wifiManager.isWifiEnabled() && visible) {
			startScanTimer();
		}
		else {
			stopScanTimer();
		}
	}

	/**
	 * Dismisses the list through retry, then opens the details dialog; onNetworkClicked does the
	 * same.
	 */
	public void onDetailsRequested(WifiNetwork wifiNetwork) {
		view.retry();
		view.showWifiDetails(wifiNetwork);
	}

	public void unregisterReceivers() {
		LocalBroadcasts.getInstance(context).unregister(scanReceiver);
		context.unregisterReceiver(wifiStateReceiver);
	}

	/**
	 * Registers a local-broadcast receiver for scanner and hotspot updates and a system receiver
	 * for Wi‑Fi state, then draws the current state once.
	 */
	public void registerReceivers() {
		IntentFilter scanFilter = new IntentFilter();
		scanFilter.addAction(WifiScanner.SCAN_RESULTS_ACTION);
		scanFilter.addAction(HotspotActions.ACTION_UPDATED);
		LocalBroadcasts.getInstance(context).register(scanReceiver, scanFilter);

		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiStateReceiver, wifiFilter);

		updateView();

		// If Wi‑Fi is off, it asks the system to switch it on; when that request returns false,
		// the view is redrawn once more.
		if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
			updateView();
		}
	}

	public void onNetworkClicked(WifiNetwork wifiNetwork) {
		view.retry();
		view.showWifiDetails(wifiNetwork);
	}

	/**
	 * pause and resume must alternate, because scanner.stop unregisters the receiver that
	 * scanner.start registered.
	 */
	public void pause() {
		visible = false;
		scanner.stop();
		stopScanTimer();
	}

	/**
	 * The timer starts here only when Wi‑Fi is already on; otherwise the Wi‑Fi state receiver
	 * starts it later through updateTimer.
	 */
	public void resume() {
		visible = true;
		scanner.start();
		if (wifiManager.isWifiEnabled()) {
			startScanTimer();
		}
	}

}
