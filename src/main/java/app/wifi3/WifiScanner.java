/*
 * Keeps the latest Wi‑Fi scan results and republishes them as a local broadcast under
 * SCAN_RESULTS_ACTION whenever they change. start registers a system receiver for scan and Wi‑Fi
 * state events and loads the current results; stop unregisters that receiver. startScan only asks
 * the system to scan, and the results arrive through the receiver.
 */
package app.wifi3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.broadcast.LocalBroadcasts;

public class WifiScanner {

	/**
	 * Built from the class name, so the action string is specific to this class.
	 */
	public static final String SCAN_RESULTS_ACTION = WifiScanner.class.getName() + ":ScanResultsChanged";

	private Context context;
	private WifiManager wifiManager;
	private List results;
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				refreshResults();
			}
			else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);

				// An enabled or unknown state reloads the results. Any other state empties them
				// and broadcasts only if there were results, so repeated off events send a single
				// update.
				if (newState == WifiManager.WIFI_STATE_ENABLED || newState == WifiManager.WIFI_STATE_UNKNOWN) {
					refreshResults();
				}
				else {
					if (results.size() > 0) {
						results = new ArrayList();
						broadcastResults();
					}
				}
			}
		}
	};

	public WifiScanner(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		results = new LinkedList();
	}

	private void broadcastResults() {
		Intent intent = new Intent();
		intent.setAction(SCAN_RESULTS_ACTION);
		LocalBroadcasts.getInstance(context).send(intent);
	}

	private void refreshResults() {
		List currentResults;
		
		try {
			// Copied into a new list rather than holding the system's list; if the call throws,
			// the error is recorded and an empty list is used.
			currentResults = new LinkedList(wifiManager.getScanResults());
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			currentResults = new LinkedList();
		}
		
		// results is only ever replaced as a whole, never modified here, so a list already
		// returned by getResults keeps its contents.
		results = currentResults;

		broadcastResults();
	}

	public void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiReceiver, filter);

		// The initial load gives listeners the cached results without waiting for a scan.
		refreshResults();
	}

	public void stop() {
		context.unregisterReceiver(wifiReceiver);
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public synchronized List getResults() {
		return results;
	}

}
