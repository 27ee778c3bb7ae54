package app.wifilist;

/**
 * Details of a device on the own hotspot, held by NetworkAdapter.DeviceItem; nothing reads them.
 */
public class WifiDeviceInfo {
}
