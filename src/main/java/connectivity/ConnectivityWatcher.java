/*
 * Watches local broadcasts about peer state and broken avatars, and asks PeerSync to sync a remote
 * peer whose stored profile record is offline and older than a newer differing peer entry, or
 * whose avatar is broken. start creates a single-thread executor, registers the receiver, checks
 * every known peer and queues a Config refresh; stop unregisters and drops the executor.
 * pendingPeers holds users with a sync in flight so each is requested once, and the PeerSync
 * listener clears them. The receiver, sync callbacks and start/stop all touch this shared state
 * through synchronized methods.
 */
package connectivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import config.Config;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.peer.Peer;
import app.peer.PeerEntry;
import app.peer.PeerStore;
import app.profile2.ProfileRecord;
import app.profile2.ProfileStore;
import sync.PeerSync;
import tasks.TaskRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class ConnectivityWatcher {
   private final Context context;
   private final DeviceRegistry peerRepository;
   private final DeviceInfo localPeer;
   private final ProfileStore userStates;
   private final Config listener;
   private final PeerStore peerManager;
   private final PeerSync peerRegistry;
   private final TaskRunner threadPolicy;
   private ExecutorService executor;
   /**
    * Users whose sync was requested and has not yet dropped or finished; notifyPeer skips them to
    * avoid duplicate requests.
    */
   private final Set pendingPeers = new HashSet();
   private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (PeerStore.PEER_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra gives 0; an id with no matching peer ends handling here.
            int peerId = intent.getIntExtra("peerId", 0);
            Peer peer = ConnectivityWatcher.this.peerManager.findById(peerId);
            if (peer == null) {
               return;
            }

            ConnectivityWatcher.this.notifyPeer(peer.getUser());
         } else if (ProfileStore.AVATAR_BROKEN_CHANGED.equals(intent.getAction())) {
            long userId = intent.getLongExtra("userId", 0L);
            DeviceInfo user = ConnectivityWatcher.this.peerRepository.find(userId);
            // Reference comparison: only the exact local DeviceInfo instance takes the refresh
            // path, and every other user goes to notifyPeer.
            if (user == ConnectivityWatcher.this.localPeer) {
               ProfileRecord state = ConnectivityWatcher.this.userStates.getRecord(userId);
               // For the local user a refresh is queued when there is no record or its avatar is
               // marked broken.
               if (state != null && !state.avatarBroken) {
                  return;
               }

               ConnectivityWatcher.this.scheduleRefresh();
            } else {
               ConnectivityWatcher.this.notifyPeer(user);
            }
         }

      }
   };

   public ConnectivityWatcher(Context context, DeviceRegistry peerRepository, DeviceInfo localPeer, ProfileStore userStates, Config listener, PeerStore peerManager, PeerSync peerRegistry, TaskRunner threadPolicy) {
      this.context = context;
      this.peerRepository = peerRepository;
      this.localPeer = localPeer;
      this.userStates = userStates;
      this.listener = listener;
      this.peerManager = peerManager;
      this.peerRegistry = peerRegistry;
      this.threadPolicy = threadPolicy;
      // Dropped and finished both clear the pending mark, so a later broadcast can request that
      // peer again.
      peerRegistry.addListener(new PeerSync.Listener() {
         @Override
         public void onDropped(Peer peer) {
            ConnectivityWatcher.this.onPeerDropped(peer);
         }

         @Override
         public void onFinished(Peer peer, Map connections, int i) {
            ConnectivityWatcher.this.onPeerDropped(peer);
         }
      });
   }

   private void syncPeers() {
      for (DeviceInfo peer : (List<DeviceInfo>)this.peerManager.getAllPeers()) {
         this.notifyPeer(peer);
      }

   }

   private synchronized void onPeerDropped(Peer peer) {
      this.pendingPeers.remove(peer.getUser());
   }

   private synchronized void scheduleRefresh() {
      // The executor is null before start and after stop, so refresh requests then are ignored.
      if (this.executor == null) {
         return;
      }

      this.executor.submit(this.threadPolicy.wrap(new Runnable() {
         @Override
         public void run() {
            ConnectivityWatcher.this.listener.refresh();
         }
      }));
   }

   private synchronized void notifyPeer(DeviceInfo user) {
      if (user == this.localPeer) {
         return;
      }

      if (this.pendingPeers.contains(user)) {
         return;
      }
      // Peers with no recorded entry are never synced.
      PeerEntry current = this.peerManager.getLatestEntry(user);
      if (current == null) {
         return;
      }

      ProfileRecord state = this.userStates.getRecord(user.getId());
      // An online or unknown record needs no sync.
      if (state == null || state.online) {
         return;
      }

      DateTime updatedAt = state.updatedAt;
      if (updatedAt == null) {
         // A missing update time counts as the epoch, so any lastSeen after 1970 passes the time
         // test below.
         updatedAt = new DateTime(0L);
      }

      // Refresh when the peer reports a different version after our last update, or when the avatar is broken.
      boolean shouldRefresh = false;
      // Example: entry priority 3, record version 2, lastSeen later than updatedAt gives a
      // refresh; with equal values or an older lastSeen only a broken avatar triggers one.
      if (current.state.priority != state.version) {
         if (current.lastSeen.isAfter(updatedAt)) {
            shouldRefresh = true;
         }
      }

      shouldRefresh |= state.avatarBroken;
      if (shouldRefresh) {
         // Marked pending before the request, so a broadcast for the same user during the request
         // is skipped.
         this.pendingPeers.add(user);
         this.peerRegistry.requestSync(current.peer);
      }

   }

   public synchronized void start() {
      // The executor must exist before syncPeers and scheduleRefresh run, or the initial refresh
      // would be dropped.
      this.executor = Executors.newSingleThreadExecutor();
      IntentFilter filter = new IntentFilter();
      filter.addAction(PeerStore.PEER_STATE_CHANGED);
      filter.addAction(ProfileStore.AVATAR_BROKEN_CHANGED);
      LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, filter);
      this.syncPeers();
      this.scheduleRefresh();
   }

   public synchronized void stop() {
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
      // shutdownNow interrupts a running refresh and discards queued ones; clearing the field
      // makes later scheduleRefresh calls no-ops.
      this.executor.shutdownNow();
      this.executor = null;
   }
}
