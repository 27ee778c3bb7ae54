/*
 * Bridges Wi-Fi, Wi-Fi Direct, hotspot and call-audio state to a Listener. After attach supplies
 * the context, start registers a local receiver and a system Wi-Fi receiver. Most broadcasts
 * trigger refresh, which builds a P2pSnapshot on an IO thread and hands it to Listener.updateState
 * on the main thread; headset and audio-device broadcasts send an audio report instead. The
 * remaining public methods turn UI events into calls on P2pActions, HotspotActions, WifiManager,
 * the call manager or the listener. stop undoes start's registrations and cancels refreshes still
 * running.
 */
package app.wifi2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;

import app.audio.AudioRouterImpl;
import app.call.CallBroadcastActions;
import app.call.CallManagerApi;
import app.call2.CallStatus;
import app.chat.store.Chat;
import app.chat.store.ChatBroadcasts;
import app.common.AppPreferences;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.p2p.P2pSnapshot;
import app.p2p.P2pStateBuilder;
import app.p2p.PeerEntry;
import app.p2p.PeerRecord;
import app.peer.PeerStore;
import app.profile2.ProfileStore;
import app.wifidirect2.PeerInfo;
import voice.AudioRouting;
import network.NetworkStore;
import hotspot.HotspotActions;
import p2p.P2pActions;

public class WifiDirectController {
    private final WifiManager wifiManager;
    private final P2pActions p2pManager;
    private final HotspotActions hotspotManager;
    private final NetworkRegistry peerStore;
    private final NetworkStateListener groupHandler;
    private final NetworkStore nameFormatter;
    private final CallManagerApi audioManager;
    private final AppPreferences networkInterface;
    private final P2pStateBuilder deviceInfoSource;
    /**
     * Set only by attach; start and stop both use it, so attach must run before start.
     */
    private Context context;
    /**
     * Holds in-flight refresh observers; it is created anew in start and disposed in stop.
     */
    private CompositeDisposable subscriptions;
    private final Listener callbacks;
    public enum InputDevice {
        Phone,
        WiredHeadsetWithMic,
        WiredHeadsetWithoutMic
    }

    public WifiDirectController(Listener callbacks, WifiManager wifiManager, P2pActions p2pManager, HotspotActions hotspotManager, NetworkRegistry peerStore, NetworkStateListener groupHandler, NetworkStore nameFormatter, P2pStateBuilder deviceInfoSource, AppPreferences networkInterface, CallManagerApi audioManager) {
        this.callbacks = callbacks;
        this.wifiManager = wifiManager;
        this.p2pManager = p2pManager;
        this.hotspotManager = hotspotManager;
        this.peerStore = peerStore;
        this.groupHandler = groupHandler;
        this.nameFormatter = nameFormatter;
        this.networkInterface = networkInterface;
        this.audioManager = audioManager;
        this.deviceInfoSource = deviceInfoSource;
    }

    /**
     * Registered in start with LocalBroadcastManager for ten actions.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Headset and audio-device changes send only an audio report; every other registered
            // action, such as peer, hotspot, chat or call-status changes, rebuilds the full
            // snapshot.
            if (action.equals(AudioRouterImpl.HEADSET_AVAILABLE_CHANGED_ACTION)) {
                notifyAudioState();
            } else if (action.equals(AudioRouterImpl.AUDIO_DEVICE_CHANGED_ACTION)) {
                notifyAudioState();
            } else {
                refresh();
            }
        }
    };
    /**
     * The third argument is always InputDevice.Phone, whatever route the call manager reports.
     */
    private void notifyAudioState() {
        callbacks.notifyAudio(audioManager.getLastEvent(), audioManager.isIdle(), InputDevice.Phone);
    }

    private P2pSnapshot fetchInfo(){
        return deviceInfoSource.build();
    }
    private void applyInfo(P2pSnapshot snapshotInfo){
        // Spreads each snapshot field into its own argument and also passes the whole snapshot, on
        // the main thread when called from refresh.
        callbacks.updateState(snapshotInfo.wirelessGroup, snapshotInfo.wirelessPeers, snapshotInfo.groupInfo, snapshotInfo.hotspot, snapshotInfo.hotspotPeers, snapshotInfo.hotspotInfo, snapshotInfo.netInterfaces, snapshotInfo.interfaceInfo, snapshotInfo.peers, snapshotInfo.groupPeers, snapshotInfo);
    }
    /**
     * WIFI_STATE_CHANGED_ACTION is a system broadcast, so start registers this receiver on the
     * Context rather than with LocalBroadcastManager.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };
    /**
     * Refresh failures are recorded in Crashlytics and are not shown to the listener.
     */
    private static void logError(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
    public void onPeersChanged(PeerRecord event) {
        // An empty peer list ends things through onStopped; otherwise only the first peer is
        // connected, and a null first entry does nothing.
        if (event.peers.size() == 0) {
            callbacks.onStopped();
            return;
        }
        PeerInfo peer = (PeerInfo) event.peers.get(0);
        if (peer == null) {
            return;
        }
        p2pManager.connect(peer.device);
    }
    public void restartDiscovery(){
        callbacks.requestLocationPermissions();
    }
    public void enableWifi(){
        // Wi-Fi is switched on if needed, and a P2P scan is started straight after without waiting
        // for Wi-Fi to report enabled.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        p2pManager.scan();
    }
    public void onDiscoveryStart(){
        callbacks.onDiscover();
    }
    public void useDefaultRoute(){
        // The three route methods each post one AudioRoute value to the call manager: Default
        // here, and Speakerphone and BluetoothHeadset below.
        audioManager.postEvent(AudioRouting.AudioRoute.Default);
    }
    public void onAudioReady(){
        callbacks.requestRecordAudioPermission();
    }
    public void onNoop(){
    }
    public void onRefreshRequested() {
        refresh();
    }
    public void onHotspotReady(){
        callbacks.onHotspot();
    }
    public void useSpeakerRoute(){
        audioManager.postEvent(AudioRouting.AudioRoute.Speakerphone);
    }
    public void stopHotspot(){
        // Only asks P2pActions for a fast scan.
        p2pManager.startFastScan();
    }
    public void stopP2p(){
        // Only asks P2pActions to create a group.
        p2pManager.createGroup();
    }
    /**
     * Start and stop must be paired. subscriptions is recreated on every call. The listener gets
     * an initial state and audio report before the missing permissions are asked for.
     */
    public void start(){
        subscriptions = new CompositeDisposable();
        IntentFilter intents = new IntentFilter();
        intents.addAction(P2pActions.ACTION_CONNECTION_CHANGED);
        intents.addAction(P2pActions.ACTION_PEERS_CHANGED);
        intents.addAction(HotspotActions.ACTION_UPDATED);
        intents.addAction(NetworkRegistry.ACTION_ENABLED_NETWORKS_CHANGED);
        intents.addAction(PeerStore.PEER_ONLINE_CHANGED);
        intents.addAction(ProfileStore.PROPERTIES_UPDATED);
        intents.addAction(ChatBroadcasts.CHAT_STATE_CHANGED);
        intents.addAction(AudioRouterImpl.HEADSET_AVAILABLE_CHANGED_ACTION);
        intents.addAction(AudioRouterImpl.AUDIO_DEVICE_CHANGED_ACTION);
        intents.addAction(CallBroadcastActions.callStatusChanged);
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, intents);

        IntentFilter wifiIntents = new IntentFilter();
        wifiIntents.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiStateReceiver, wifiIntents);
        // The first refresh runs after both receivers are registered, so the listener gets a state
        // without waiting for a broadcast.
        refresh();
        notifyAudioState();
        // Permissions are asked for last, after the listener has an audio report and a refresh is
        // in flight.
        callbacks.requestMissingPermissions();
    }
    public void onStopped(){
        callbacks.onStopped();
    }
    /**
     * Builds a snapshot with fetchInfo, hands it to applyInfo, and sends errors to logError. The
     * handle is kept in subscriptions until it finishes, so start must have run first.
     */
    public void refresh(){
        // The set is captured so that a refresh ending after a later start removes itself from the
        // set it joined.
        final CompositeDisposable owner = subscriptions;
        DisposableSingleObserver<P2pSnapshot> t = new DisposableSingleObserver<P2pSnapshot>() {
            @Override
            public void onSuccess(P2pSnapshot snapshotInfo) {
                // Each observer removes itself when done, so finished refreshes do not pile up in
                // the set.
                owner.delete(this);
                applyInfo(snapshotInfo);
            }

            @Override
            public void onError(Throwable throwable) {
                owner.delete(this);
                logError(throwable);
            }
        };
        // Added before subscribing so stop's dispose also cancels a refresh still in flight; a
        // disposed observer gets neither callback, so applyInfo does not run after stop.
        owner.add(t);
        // fetchInfo runs on the IO scheduler, and its result is delivered on the Android main
        // thread.
        Single.fromCallable(() -> {
                    return fetchInfo();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t);
    }
    /**
     * The peer row's call action, as in the chat and the profile: with no call it asks the peer
     * for one (enqueueRequest), otherwise startCall answers the peer's request.
     */
    public void onDeviceChanged(PeerEntry event){
        if (audioManager.findRecord(event.peer) == CallStatus.None) {
            audioManager.enqueueRequest(event.peer);
        } else {
            audioManager.startCall(event.peer);
        }
    }
    public void onNetworkChanged(PeerRecord event){
        // A network the registry does not know is ignored; otherwise its formatted key is shown as
        // the name.
        NetworkInfo2 network = peerStore.findNetwork(event.networkInterface);
        if(network == null){
            return;
        }
        String name = nameFormatter.getKey(network);
        callbacks.showName(name);

    }
    public void onRouteChanged(PeerRecord event){
        // The record type picks what is removed: a net interface is removed from preferences, a
        // hotspot is disabled by its group index, and any other type removes the P2P group.
        if(event.type == PeerRecord.PeerType.NetInterface){
            networkInterface.removeInterface(event.networkInterface);
            return;
        }
        if(event.type == PeerRecord.PeerType.Hotspot){
            hotspotManager.disable(event.groupIndex);
            return;
        }
        p2pManager.removeGroup();
    }
    public void onGroupChanged(PeerRecord event){
        WifiP2pGroup group = event.group;
        // Without a group nothing is sent; otherwise its network name and passphrase go to the
        // listener.
        if(group == null){
            return;
        }
        callbacks.setCredentials(event.group.getNetworkName(), event.group.getPassphrase());
    }
    public void onNameChanged(PeerRecord event){
        // Passes the record's network interface straight to the listener.
        callbacks.onAddress(event.networkInterface);
    }
    public void onNameResolved(PeerEntry event){
        // The name is looked up by the peer's id, not by the peer itself.
        String name = nameFormatter.getValueById(event.peer.getId());
        callbacks.showName(name);
    }
    public void attach(Context context) {
        this.context = context;
    }
    public void stop(){
        // Undoes start: both receivers are unregistered, then every pending refresh is disposed so
        // none reaches the listener.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
        context.unregisterReceiver(wifiStateReceiver);
        subscriptions.dispose();
    }
    public void enableWifiIfOff(){
        // Unlike enableWifi, no scan follows.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
    public void onBluetoothChanged(PeerEntry event){
        // Cancels the call with this peer whatever its current call status.
        audioManager.cancelCall(event.peer);
    }
    public void stopRouting(){
        // Only restarts the P2P scan.
        p2pManager.restartScan();
    }
    public void onPeerChanged(PeerEntry event) {
        PeerInfo peer = event.device;
        // Connects only when the entry carries a device.
        if (peer == null) {
            return;
        }
        p2pManager.connect(peer.device);
    }
    public void useHeadsetRoute(){
        audioManager.postEvent(AudioRouting.AudioRoute.BluetoothHeadset);

    }
    public void onWifiReady(){
        callbacks.requestLocationPermissions();
    }

    public void onIdle() {
    }

    /**
     * Re-reads the Wi-Fi connection first, then reports the disconnect to the group handler.
     */
    public void releaseHotspot() {
        hotspotManager.refresh();
        groupHandler.onDisconnected();
    }

    public void onConnecting() {
        // onConnecting maps to onReady, onConnected to onEnd and onDisconnected to
        // showMoreNetworks.
        callbacks.onReady();
    }

    public void onConnected() {
        callbacks.onEnd();
    }

    public void onDisconnected() {
        callbacks.showMoreNetworks();
    }

    /**
     * Receives every UI-facing report; updateState arrives on the main thread through refresh, and
     * the other calls arrive on the thread that called the controller method.
     */
    public interface Listener {
        void onReady();
        void onEnd();
        void notifyAudio(AudioRouting.AudioRoute route, boolean isIdle, InputDevice audioRoute);
        void onDiscover();
        void onHotspot();
        void setCredentials(String name, String password);
        void showMoreNetworks();
        void requestRecordAudioPermission();
        void showName(String name);
        void onStopped();
        void updateState(PeerRecord wirelessGroup,
                         List wirelessPeers,
                         Chat groupInfo,
                         PeerRecord hotspot,
                         List hotspotPeers,
                         Chat hotspotInfo,
                         Map netInterfaces,
                         Map interfaceInfo,
                         List peers,
                         Map groupPeers, P2pSnapshot snapshotInfo);
        void onAddress(String networkInterface);
        void requestMissingPermissions();

        void requestLocationPermissions();
    }
}
