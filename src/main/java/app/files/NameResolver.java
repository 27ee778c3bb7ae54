/*
 * Single-method contract that derives a name string from a DeviceInfo.
 */
package app.files;

import app.devices2.DeviceInfo;

public interface NameResolver {
    String resolve(DeviceInfo deviceInfo);
}
