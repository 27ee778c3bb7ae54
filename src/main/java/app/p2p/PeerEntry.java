package app.p2p;

import app.wifidirect2.PeerInfo;

import app.call2.CallStatus;

import app.devices2.DeviceInfo;

import app.network2.NetworkInfo2;

/**
 * One peer row. info is the call status of group, hotspot and interface members; device stays
 * null for interface rows.
 */
public class PeerEntry {
    public DeviceInfo peer;
    public NetworkInfo2 interfaceInfo;

    public boolean valid;
    public String deviceAddress;
    public PeerInfo device;
    public boolean wireless;

    public CallStatus info;
}
