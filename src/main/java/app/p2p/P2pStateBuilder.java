/*
 * Builds a new P2pSnapshot on each build call from the current state of the injected managers and
 * registries. The hotspot and the Wi-Fi Direct group each turn their interface's unique users,
 * minus this device, into members. Every other enabled interface is added as a plain interface.
 * Each peer P2pActions has found is then placed as standalone, group member or host member. Last,
 * the group map is built and the permission and Wi-Fi flags are read.
 */
package app.p2p;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Set;

import app.chat.store.Chat;

import app.chat.store.ChatRepository;

import app.devices2.DeviceInfo;

import app.devices2.DeviceRegistry;

import app.network2.NetworkInfo2;

import app.network2.NetworkRegistry;

import app.peer.PeerStore;

import hotspot.HotspotActions;

import p2p.P2pActions;

import app.call.CallManagerApi;

import app.wifidirect2.PeerInfo;

import network.NetworkStore;

import wifi.monitor.WifiConnectionInfo;

public class P2pStateBuilder {
    private final Context context;
    private final ChatRepository deviceResolver;
    private final NetworkStore nameResolver;
    private final CallManagerApi addressResolver;

    private final PeerStore groupRepository;
    private final DeviceRegistry peerRepository;
    private final DeviceInfo selfDevice;
    private final NetworkRegistry interfaceRepository;
    private final WifiManager wifiManager;
    private final HotspotActions groupManager;
    private final P2pActions p2pManager;

    public P2pStateBuilder(Context context,
                           DeviceRegistry deviceRegistry,
                           DeviceInfo selfDevice,
                           NetworkRegistry interfaceRepository,
                           PeerStore groupRepository,
                           WifiManager wifiManager,
                           HotspotActions groupManager,
                           P2pActions p2pManager,
                           ChatRepository chatPeerRegistry,
                           NetworkStore networkConfigStore,
                           CallManagerApi callTracker) {
        this.context = context;
        this.peerRepository = deviceRegistry;
        this.selfDevice = selfDevice;
        this.interfaceRepository = interfaceRepository;
        this.groupRepository = groupRepository;
        this.wifiManager = wifiManager;
        this.groupManager = groupManager;
        this.p2pManager = p2pManager;

        this.deviceResolver = chatPeerRegistry;
        this.nameResolver = networkConfigStore;
        this.addressResolver = callTracker;
    }

    public P2pSnapshot build() {
        // 현재 네트워크 상태의 스냅샷을 생성
        P2pSnapshot snapshot = new P2pSnapshot(p2pManager);

        // The hotspot comes first because setHotspot stores the hotspot name, which the peer loop
        // below uses to skip that host.
        WifiConnectionInfo hotspotInfo = groupManager.getCurrentConnection();
        if (hotspotInfo != null) {
            // If the hotspot's interface is not known, snapshot.hotspot stays null, but its
            // interface name is still excluded from the interface loop below.
            NetworkInfo2 iface = interfaceRepository.findNetwork(hotspotInfo.interfaceName);

            if (iface != null) {
                List<DeviceInfo> clients = groupRepository.getUniqueUsers(iface);
                // Drops this device so it is not listed as its own client. The list returned by
                // getUniqueUsers is modified in place.
                clients.remove(selfDevice);

                // The interface's network key selects its chat state, which the snapshot keeps as
                // hotspotInfo.
                String networkName = nameResolver.getKey(iface);
                Chat networkChat = deviceResolver.getChatState(networkName);
                // ssid names the hotspot record, and interfaceName becomes its network interface.
                snapshot.setHotspot(hotspotInfo.ssid, hotspotInfo.bssid, hotspotInfo.networkId, hotspotInfo.interfaceName, clients, iface, networkChat, addressResolver);

                if (clients.size() > 0) {
                    DeviceInfo peer = clients.get(0);
                }
            }
        }

        // The group is read once and reused below to exclude its interface from the plain
        // interfaces.
        WifiP2pGroup group = p2pManager.getGroup();
        if (group != null) {
            String deviceAddress = group.getInterface();
            NetworkInfo2 iface = interfaceRepository.findNetwork(deviceAddress);

            if (iface != null) {
                List<DeviceInfo> members = groupRepository.getUniqueUsers(iface);
                // This device is removed here the same way as for hotspot clients.
                members.remove(selfDevice);

                String networkName = nameResolver.getKey(iface);
                Chat infoItem = deviceResolver.getChatState(networkName);
                snapshot.setWirelessGroup(group.getNetworkName(), group.getInterface(), group, members, iface, infoItem, addressResolver);
            }
        }

        // Each enabled interface not owned by the group or the hotspot, compared by interface
        // name, becomes a NetInterface record. A null group or hotspot excludes nothing.
        Set<NetworkInfo2> ifaces = interfaceRepository.getEnabledNetworks();
        for (NetworkInfo2 iface : ifaces) {
            if (group == null || !iface.getInterfaceName().equals(group.getInterface())) {
                if (hotspotInfo == null || !iface.getInterfaceName().equals(hotspotInfo.interfaceName)) {
                    List<DeviceInfo> peers = groupRepository.getUniqueUsers(iface);
                    String networkName = nameResolver.getKey(iface);
                    Chat infoItem = deviceResolver.getChatState(networkName);

                    snapshot.addNetInterface(iface.getInterfaceName(), iface, peers, infoItem, addressResolver);
                }
            }
        }

        // findOrCreate gives a DeviceInfo for every discovered peer. A peer can land in two
        // places: one reporting both a group and a host is added under both names, and one with
        // only a host is both a standalone peer and a host member.
        for (PeerInfo peer : (List<PeerInfo>) p2pManager.getPeers()) {
            DeviceInfo peerInfo = peerRepository.findOrCreate(peer.userId, peer.userName);

            // 멤버이면 그룹에, 아니면 개별 피어로 처리
            if (peer.networkGroup == null) {
                snapshot.addPeer(peer, peerInfo);
            } else {
                snapshot.addWirelessGroupPeer(peer.networkGroup, peer, peerInfo);
            }
            if (peer.networkHost != null) {
                snapshot.addHotspotPeer(peer.networkHost, peer, peerInfo);
            }
        }

        // 그룹의 목록을 만들자
        snapshot.buildGroupMap();

        // 권한에 관한 정보를 채우자
        snapshot.hasFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // NEARBY_WIFI_DEVICES exists only from API 33, so on older versions the flag is simply set
        // to true.
        if (Build.VERSION.SDK_INT >= 33) {
            snapshot.hasNearbyWifi = ContextCompat.checkSelfPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED;
        } else {
            snapshot.hasNearbyWifi = true;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the GPS or the network provider is on.
        snapshot.locationEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        snapshot.hasRecordAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        snapshot.wifiEnabled = wifiManager.isWifiEnabled();

        return snapshot;
    }
}
