/*
 * Decoded record holding one peer state, filled in by PacketCodec.
 */
package app.wire;

import app.peer.PeerState;

public class Packet {
    public PeerState endpoint;
}
