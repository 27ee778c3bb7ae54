/*
 * Read-only view of a peer: network, address, ids, ports, user and major/minor bytes.
 */
package app.peer;

import java.net.InetAddress;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;

public interface Peer{

    NetworkInfo2 getDevice();

    InetAddress getAddress();

    int getId();

    int getTcpPort();

    DeviceInfo getUser();

    byte getMajor();

    byte getMinor();

    int getPort();

}
