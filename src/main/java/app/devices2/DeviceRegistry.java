/*
 * Looks up devices by handle, creating or renaming them as needed, or by id.
 */
package app.devices2;

public interface DeviceRegistry {
    DeviceInfo findOrCreate(long handle, String initialName);
    DeviceInfo find(long id);
}
