/*
 * Read-only view of a device's id, name and handle, with no setter.
 */
package app.devices2;

public interface DeviceInfo {
    long getId();

    String getName();

    long getHandle();
}
