/*
 * Assembles the local user's profile and connectivity objects in one static call. Avatar and
 * property stores keyed by myId feed a cached property manager. That manager, with the database's
 * user-property DAO, backs a synced profile store. The store, wrapped in a data adapter, supplies
 * the label used to find or create the local device entry in the registry. That device and the
 * shared caches feed the connectivity watcher, and the caller receives the cache, the adapter and
 * the connectivity component.
 */
package app.wiring;

import android.content.Context;

import tasks.TaskRunner;
import connectivity.ConnectivityComponent;
import connectivity.ConnectivityWatcher;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import handshake.HandshakeDispatcher;
import app.labels.LabelResolver;
import userdata.AvatarFileStore;
import userdata.CachedPropertyStore;
import userdata.UserPropertyCache;
import app.peer.PeerStore;
import app.profileaccess.ProfileAccessor;
import app.profilesync.HandshakeProfileBinder;
import app.profile.AvatarFile;
import app.profile.ProfileDataAdapter;
import app.profile.SyncedProfileStore;
import talkie.kernel.database_room.MainRoomDatabase;

public abstract class WiringFactory {

    public static WiringResult create(Context context, String myId, MainRoomDatabase db, DeviceInfo localDevice, HandshakeDispatcher handshakeDispatcher, PeerStore peerStore, DeviceRegistry registry, TaskRunner taskRunner) {
        AvatarFileStore avatarStore = new AvatarFileStore(context, myId);
        CachedPropertyStore localVcardManager = new CachedPropertyStore(db.getMyPropertyDao(),
                avatarStore, context);
        // cachedVcardManager is one instance shared by the synced store, the handshake binder, the
        // watcher and the result.
        UserPropertyCache cachedVcardManager = new UserPropertyCache(localVcardManager, context);
        AvatarFile cachedAvatarManager = new AvatarFile(context, myId);
        SyncedProfileStore repository = new SyncedProfileStore(context, db.getUserPropertyDao(),
                cachedAvatarManager, cachedVcardManager,
                localDevice.getId());

        ProfileDataAdapter service = new ProfileDataAdapter(repository);
        String self = LabelResolver.resolveLabel(service);
        // The registry lookup needs the resolved label, so the adapter must exist first; the
        // returned device, not localDevice, is what the watcher receives.
        DeviceInfo device = registry.findOrCreate(localDevice.getHandle(), self);
        ProfileAccessor store = new ProfileAccessor(service);
        HandshakeProfileBinder profileSynchronizer = new HandshakeProfileBinder(cachedVcardManager, handshakeDispatcher);
        ConnectivityWatcher connectivityWatcher = new ConnectivityWatcher(context, registry, device,
                cachedVcardManager, service, peerStore, profileSynchronizer, taskRunner);
        ConnectivityComponent connectivityComponent = new ConnectivityComponent(store, connectivityWatcher);
        return new WiringResult(cachedVcardManager, service, connectivityComponent);
    }
}
