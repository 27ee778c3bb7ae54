/*
 * Keeps the Wi-Fi Direct service's advertised values in step with local state while registered.
 * register listens for connection-changed, hotspot-updated and config-changed local broadcasts and
 * starts the connection monitor. It then starts the service with the display name, device handle,
 * connected SSID and group network name, and pushes the SSID and group name again through their
 * setters. The group network name goes to setPassphrase and the SSID to setHostName. unregister
 * removes the receiver, stops the monitor and stops the service.
 */
package app.wifidirect;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;

import hotspot.HotspotActions;

import p2p.P2pActions;

import app.devices2.DeviceInfo;

import app.session3.CallSession;

import config.Config;

import app.wifidirect2.WifiDirectManager;

import wifi.monitor.WifiConnectionInfo;

import wifi.monitor.WifiConnectionMonitor;

public class WifiDirectReceiver extends CallSession {
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connection change refreshes the group name and returns. A hotspot update refreshes
            // the SSID, and a config change refreshes the display name.
            if (action.equals(P2pActions.ACTION_CONNECTION_CHANGED)) {
                WifiDirectReceiver.this.publishGroupName();
                return;
            }
            if (action.equals(HotspotActions.ACTION_UPDATED)) {
                WifiDirectReceiver.this.publishPeerAddress();
            }
            if (action.equals(Config.ACTION_CHANGED)) {
                WifiDirectReceiver.this.publishDeviceName();
            }
        }
    };
    private final DeviceInfo localDevice;
    private final WifiConnectionMonitor listener;
    private final Config nameProvider;
    private final WifiDirectManager p2pManager;

    public WifiDirectReceiver(WifiConnectionMonitor listener, WifiDirectManager p2pManager, Context context, DeviceInfo localDevice, Config nameProvider) {
        this.listener = listener;
        this.p2pManager = p2pManager;
        this.context = context;
        this.localDevice = localDevice;
        this.nameProvider = nameProvider;
    }

    private String getGroupNetworkName() {
        WifiP2pGroup group = this.p2pManager.getGroup();
        // With no group yet this yields null, which is passed unchanged to setPassphrase or
        // startService.
        if (group == null) {
            return null;
        }
        return group.getNetworkName();
    }

    private String getGroupAddress() {
        WifiConnectionInfo info = this.listener.getCurrentConnection();
        // With no current connection the SSID is null, and that null is published as the host
        // name.
        if (info == null) {
            return null;
        }
        return info.ssid;
    }

    private String getDeviceName() {
        // Joins first and last name and trims the result, so first "Ana" with an empty last name
        // gives "Ana". If nothing remains, the device's own name is used.
        String name = (this.nameProvider.getFirstName() + " " + this.nameProvider.getLastName()).trim();
        if (name.isEmpty()) {
            name = this.localDevice.getName();
        }
        return name;
    }

    private void publishGroupName() {
        this.p2pManager.setPassphrase(getGroupNetworkName());
    }

    private void publishPeerAddress() {
        this.p2pManager.setHostName(getGroupAddress());
    }

    private void publishDeviceName() {
        this.p2pManager.setNetworkName(getDeviceName());
    }

    @Override
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HotspotActions.ACTION_UPDATED);
        filter.addAction(P2pActions.ACTION_CONNECTION_CHANGED);
        filter.addAction(Config.ACTION_CHANGED);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, filter);

        // The monitor is started before getGroupAddress runs below, so the SSID given to
        // startService comes from a running monitor.
        this.listener.start();
        this.p2pManager.startService(
                getDeviceName(),
                this.localDevice.getHandle(),
                getGroupAddress(),
                getGroupNetworkName()
        );

        // These two values go through the setters after startService, which already received them.
        // The device name does not, since it was passed at start.
        publishPeerAddress();
        publishGroupName();
    }

    @Override
    public void unregister() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        this.listener.stop();
        this.p2pManager.stopService();
    }
}
