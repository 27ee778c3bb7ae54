/*
 * Holds one picture of this device's connections: the hotspot and the Wi-Fi Direct group it runs,
 * each other enabled network interface with its users, discovered peers grouped by the group or
 * host name they report, and permission and radio flags. P2pStateBuilder fills it in a fixed
 * order. setHotspot and setWirelessGroup run first, so their names and members are known. Then
 * come addNetInterface, then addPeer, addWirelessGroupPeer and addHotspotPeer for each discovered
 * peer, and buildGroupMap last.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.store.Chat;

import app.call.CallManagerApi;

import app.devices2.DeviceInfo;

import app.network2.NetworkInfo2;

import p2p.P2pActions;

import app.wifidirect2.PeerInfo;

public class P2pSnapshot {
    private final P2pActions store;

    /**
     * Set only by setWirelessGroup; it stays null when no Wi-Fi Direct group was found.
     */
    public PeerRecord wirelessGroup = null;
    public List wirelessPeers = new LinkedList<>(); // PeerEntry
    public PeerRecord hotspot = null;
    public List hotspotPeers = new LinkedList<>(); // PeerEntry
    /**
     * Standalone discovered peers, filled by addPeer and by buildGroupMap for names that only one
     * wireless entry reported.
     */
    public List peers = new LinkedList<>(); // PeerEntry

    /**
     * Rebuilt by buildGroupMap. Its keys are PeerRecord objects from groupsByName, matched by
     * identity because PeerRecord does not override equals.
     */
    public Map groupPeers = new HashMap<>(); // <PeerRecord, List<PeerEntry>>

    // 네트워크 인터페이스별로 가지고 있는 피어를 저장한다
    public final Map netInterfaces = new HashMap<>(); // <PeerRecord, List<PeerEntry>>
    // 네트워크 인터페이스별로 정보를 저장해야 한다
    public final Map interfaceInfo = new HashMap<>(); // <PeerRecord, Chat>

    // <String, PeerRecord>
    private final Map groupsByName = new HashMap<>();
    /**
     * Set by setHotspot and setWirelessGroup. The add*Peer methods skip these names, so those
     * setters must run first.
     */
    private String hotspotName;
    private String groupName;

    /**
     * One bucket per reported group or host name; wireless and hotspot entries can share a bucket,
     * and buildGroupMap reads them all.
     */
    private final Map peersByName = new HashMap<>(); // <String, List<PeerEntry>>

    // 권한에 관한 정보
    public boolean hasFineLocation;
    public boolean hasNearbyWifi;
    public boolean locationEnabled;
    public boolean hasRecordAudio;
    public boolean wifiEnabled;

    public P2pSnapshot(P2pActions store) {
        this.store = store;
    }

    public Chat groupInfo;
    public Chat hotspotInfo;

    /**
     * Compares PeerInfo by reference, so a distinct but equal PeerInfo object counts as absent.
     */
    private boolean containsDevice(PeerInfo target) {
        Iterator iter = peers.iterator();
        while (iter.hasNext()) {
            PeerEntry entry = (PeerEntry)iter.next();
            if (entry.device == target) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every peer on the interface is marked valid, with its call status, and the interface record
     * is always connected. device stays null for these entries.
     */
    public void addNetInterface(String address, NetworkInfo2 iface, List list, Chat info, CallManagerApi callTracker) {
        List peerList = new LinkedList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            DeviceInfo peer = (DeviceInfo)iter.next();

            PeerEntry entry = new PeerEntry();
            entry.peer = peer;
            entry.interfaceInfo = iface;
            entry.valid = true;
            entry.info = callTracker.findRecord(peer);

            peerList.add(entry);
        }
        PeerRecord peerRecord = new PeerRecord();
        peerRecord.type = PeerRecord.PeerType.NetInterface;
        peerRecord.networkInterface = address;
        peerRecord.connected = true;
        peerRecord.interfaceInfo = iface;

        netInterfaces.put(peerRecord, peerList);
        interfaceInfo.put(peerRecord, info);
    }

    /**
     * Adds a peer that reports no group as a standalone entry. valid stays false and info stays
     * null because no call status is looked up.
     */
    public void addPeer(PeerInfo peer, DeviceInfo peerInfo) {
        // 이미 멤버로 처리가 되었을 수도 있으니 주의
        Iterator iter = wirelessPeers.iterator();
        // Skips a DeviceInfo already listed as a member of the current Wi-Fi Direct group,
        // compared by reference; peers itself is not checked.
        while (iter.hasNext()) {
            PeerEntry entry = (PeerEntry)iter.next();
            if (entry.peer == peerInfo) {
                return;
            }
        }

        PeerEntry entry = new PeerEntry();
        entry.peer = peerInfo;
        entry.device = peer;

        peers.add(entry);
    }

    /**
     * A peer reporting a group name adds one entry to that name's bucket and adds its PeerInfo to
     * the group's record.
     */
    public void addWirelessGroupPeer(String groupName, PeerInfo peer, DeviceInfo peerInfo) {
        // groupName must not be null. equals against a hotspotName or this.groupName that is still
        // unset just returns false.
        if (groupName.equals(hotspotName) || groupName.equals(this.groupName)) {
            return;
        }

        List<PeerEntry> group = (List<PeerEntry>)peersByName.get(groupName);
        if (group == null) {
            group = new LinkedList<>();
            peersByName.put(groupName, group);
        }

        PeerEntry entry = new PeerEntry();
        entry.peer = peerInfo;
        entry.device = peer;
        entry.deviceAddress = groupName;
        entry.wireless = true;

        group.add(entry);

        PeerRecord peerRecord = (PeerRecord)groupsByName.get(groupName);
        if (peerRecord == null) {
            peerRecord = new PeerRecord();
            peerRecord.type = PeerRecord.PeerType.WirelessGroup;
            peerRecord.name = groupName;
            peerRecord.connected = false;

            groupsByName.put(groupName, peerRecord);
        } else {
            // A name first seen as a hotspot host becomes a wireless group once any peer reports
            // it as its group; the reverse never happens.
            if (peerRecord.type == PeerRecord.PeerType.Hotspot) {
                peerRecord.type = PeerRecord.PeerType.WirelessGroup;
            }
        }

        peerRecord.peers.add(peer);
    }

    /**
     * Works like addWirelessGroupPeer for a host name, with three differences: the entry is marked
     * not wireless, an existing record keeps its type, and the PeerInfo is not added to
     * record.peers.
     */
    public void addHotspotPeer(String groupName, PeerInfo peer, DeviceInfo peerInfo) {
        if (groupName.equals(hotspotName) || groupName.equals(this.groupName)) {
            return;
        }

        List<PeerEntry> group = (List<PeerEntry>)peersByName.get(groupName);
        if (group == null) {
            group = new LinkedList<>();
            peersByName.put(groupName, group);
        }

        PeerEntry entry = new PeerEntry();
        entry.peer = peerInfo;
        entry.device = peer;
        entry.deviceAddress = groupName;
        entry.wireless = false;

        group.add(entry);

        PeerRecord peerRecord = (PeerRecord)groupsByName.get(groupName);
        if (peerRecord == null) {
            peerRecord = new PeerRecord();
            peerRecord.type = PeerRecord.PeerType.Hotspot;
            peerRecord.name = groupName;
            peerRecord.connected = false;

            groupsByName.put(groupName, peerRecord);
        }
    }

    /**
     * Turns name buckets into the group map. A bucket with two or more entries, or with one
     * hotspot entry, maps its record to the whole bucket. A lone wireless entry becomes an
     * ungrouped peer instead. Example: bucket A holds one wireless entry, and bucket B holds a
     * wireless and a hotspot entry. A's entry moves into peers, and B's record maps to both
     * entries.
     */
    public void buildGroupMap() {
        groupPeers.clear();
        Set<Map.Entry<String, List<PeerEntry>>> entries = peersByName.entrySet();
        Iterator<Map.Entry<String, List<PeerEntry>>> iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<PeerEntry>> entry = iter.next();

            if (entry.getValue().size() == 1) {
                PeerEntry peerEntry = entry.getValue().get(0);
                if (!peerEntry.wireless) {
                    PeerRecord peerRecord = (PeerRecord) groupsByName.get(entry.getKey());
                    groupPeers.put(peerRecord, entry.getValue());
                } else {
                    // Clearing deviceAddress marks the entry as standalone. The containsDevice
                    // check stops a repeat call from adding it to peers twice.
                    peerEntry.deviceAddress = null;

                    if (!containsDevice(peerEntry.device)) {
                        peers.add(peerEntry);
                    }
                }
            } else {
                PeerRecord peerRecord = (PeerRecord) groupsByName.get(entry.getKey());
                groupPeers.put(peerRecord, entry.getValue());
            }
        }
    }

    /**
     * Replaces the Wi-Fi Direct group record and its members. Each member's PeerInfo is looked up
     * in the P2pActions store by group name and handle, and its call status through callTracker.
     */
    public void setWirelessGroup(String networkName, String deviceAddress, WifiP2pGroup group, List list, NetworkInfo2 iface, Chat info, CallManagerApi callTracker) {
        wirelessPeers.clear();

        wirelessGroup = new PeerRecord();
        wirelessGroup.type = PeerRecord.PeerType.WirelessGroup;
        wirelessGroup.name = networkName;
        wirelessGroup.networkInterface = deviceAddress;
        wirelessGroup.group = group;
        wirelessGroup.connected = true;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            DeviceInfo peer = (DeviceInfo) iter.next();

            PeerEntry entry = new PeerEntry();
            entry.peer = peer;
            entry.deviceAddress = this.wirelessGroup.name;
            entry.wireless = true;
            entry.valid = true;
            entry.interfaceInfo = iface;

            entry.device = store.findPeer(this.wirelessGroup.name, peer.getHandle());
            entry.valid = true;
            entry.info = callTracker.findRecord(peer);

            wirelessPeers.add(entry);
        }

        // Saving the name makes later addWirelessGroupPeer and addHotspotPeer calls skip peers
        // that report this group.
        this.groupName = wirelessGroup.name;
        groupInfo = info;
    }

    /**
     * Does for the hotspot what setWirelessGroup does for the group, and also keeps passphrase and
     * groupIndex; its members are entries with wireless false.
     */
    public void setHotspot(String networkName, String passphrase, int groupIndex, String address, List list, NetworkInfo2 iface, Chat info, CallManagerApi callTracker) {
        hotspotPeers.clear();

        hotspot = new PeerRecord();
        hotspot.type = PeerRecord.PeerType.Hotspot;
        hotspot.name = networkName;
        hotspot.passphrase = passphrase;
        hotspot.groupIndex = groupIndex;
        hotspot.networkInterface = address;
        hotspot.interfaceInfo = iface;
        hotspot.connected = true;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            DeviceInfo peer = (DeviceInfo) iter.next();

            PeerEntry entry = new PeerEntry();
            entry.peer = peer;
            entry.deviceAddress = this.hotspot.name;
            entry.wireless = false;
            entry.valid = true;
            entry.interfaceInfo = iface;

            entry.device = store.findPeer(this.hotspot.name, peer.getHandle());
            entry.valid = true;
            entry.info = callTracker.findRecord(peer);

            hotspotPeers.add(entry);
        }

        this.hotspotName = hotspot.name;
        hotspotInfo = info;
    }
}
