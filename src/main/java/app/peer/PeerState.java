/*
 * Mutable peer status; PeerStoreImpl.updateState stores the peer when state is 1.
 */
package app.peer;

public class PeerState{

    public byte state;
    public Integer lastSeenId;
    public int priority;

}
