/*
 * Keeps an in-memory cache of devices backed by the UserDao, mapping each stored User's id and uid
 * to one shared DeviceEntry. Both public lookups first fill the cache from store.getAll() once and
 * then answer from the maps. findOrCreate writes new or renamed devices through to the store and
 * announces renames by a local broadcast. All map access happens under the registry's lock.
 */
package app.devices2;

import android.content.Context;
import android.content.Intent;

import app.user.User;
import app.user.UserDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DeviceNameRegistry implements DeviceRegistry {
    /**
     * Action of the rename broadcast; its "deviceId" extra carries the long id of the renamed
     * entry.
     */
    public static final String DEVICE_NAME_CHANGED = DeviceNameRegistry.class.getName() + ":DeviceNameChanged";

    private final Context context;
    private final UserDao store;

    private boolean loaded;
    private final Map devicesById;
    private final Map devicesByName;

    public DeviceNameRegistry(Context context, UserDao store) {
        this.loaded = false;
        this.devicesById = new HashMap();
        this.devicesByName = new HashMap();
        this.context = context;
        this.store = store;
    }

    private synchronized void loadDevices() {
        // The loaded flag makes the bulk read happen once; entries created later go into the maps
        // directly.
        if (!this.loaded) {
            Iterator iterator = java.util.Arrays.asList(this.store.getAll()).iterator();

            while (iterator.hasNext()) {
                User user = (User) iterator.next();
                DeviceEntry entry = new DeviceEntry(user.id, user.uid, user.name);
                this.devicesById.put(user.id, entry);
                this.devicesByName.put(user.uid, entry);
            }

            this.loaded = true;
        }
    }

    private void broadcastDeviceChange(long deviceId) {
        Intent intent = new Intent();
        intent.setAction(DEVICE_NAME_CHANGED);
        intent.putExtra("deviceId", deviceId);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public synchronized DeviceInfo findOrCreate(long handle, String initialName) {
        this.loadDevices();
        DeviceEntry deviceEntry = (DeviceEntry) this.devicesByName.get(handle);
        long id;
        // Example: a first call with handle 42 and "Kitchen" inserts a User and, if insert returns
        // 7, caches entry (7, 42, "Kitchen"). A later call with 42 and "Den" renames it, stores
        // User{7, 42, "Den"} and broadcasts deviceId 7, while a repeat with "Kitchen" writes and
        // broadcasts nothing.
        if (deviceEntry == null) {
            User user = new User();
            user.uid = handle;
            user.name = initialName;
            id = this.store.insert(user);
            deviceEntry = new DeviceEntry(id, handle, initialName);
            this.devicesByName.put(handle, deviceEntry);
            this.devicesById.put(id, deviceEntry);
        } else {
            id = deviceEntry.getId();
            if (!deviceEntry.getName().equals(initialName)) {
                deviceEntry.setName(initialName);
                User nameUpdate = new User();
                nameUpdate.id = id;
                nameUpdate.uid = handle;
                nameUpdate.name = initialName;
                this.store.update(nameUpdate);
                this.broadcastDeviceChange(id);
            }
        }

        return deviceEntry;
    }

    public synchronized DeviceInfo find(long deviceId) {
        this.loadDevices();
        return (DeviceInfo) this.devicesById.get(deviceId);
    }
}
