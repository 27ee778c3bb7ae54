/*
 * Starts one HandshakeThread per job and fans each completed handshake out to registered
 * listeners. Each thread gets the info hash and protocol version fixed at construction, the
 * current local id, and the endpoint size limits read from the server state at the moment the
 * handshake starts.
 */
package handshake;

import config.Config;
import app.peer.Peer;
import app.server.ServerControl;

import java.util.LinkedList;
import java.util.List;

public class HandshakeDispatcher {
   private final ServerControl stateHolder;
   private final long infoHash;
   private final byte protocolVersion;
   private Config localId;
   private final List listeners;

   public HandshakeDispatcher(ServerControl stateHolder, long infoHash, byte protocolVersion) {
      this.stateHolder = stateHolder;
      this.infoHash = infoHash;
      this.protocolVersion = protocolVersion;
      this.listeners = new LinkedList();
   }

   /**
    * Runs on the handshake thread, not the caller's, so listeners must tolerate that.
    */
   private void notifyListeners(Peer peer, int streamId) {
      for (HandshakeListener l : (List<HandshakeListener>)this.listeners) {
         l.onHandshakeDone(this, peer, streamId);
      }

   }

   public void addListener(HandshakeListener l) {
      this.listeners.add(l);
   }

   /**
    * Read when each handshake starts, so it must be set beforehand to apply to that job.
    */
   public void setLocalId(Config id) {
      this.localId = id;
   }

   public void startHandshake(HandshakeJob job) {
      // Endpoints are looked up per call, so a change in server state affects only later
      // handshakes.
      HandshakeThread t = new HandshakeThread(job, this.infoHash, this.protocolVersion, this.localId, this.stateHolder.getState().endpoints);
      t.setListener(new HandshakeThread.ThreadListener() {
         @Override
         public void onHandshake(HandshakeThread thread, Peer peer, int streamId) {
            HandshakeDispatcher.this.notifyListeners(peer, streamId);
         }
      });
      t.start();
   }

   public interface HandshakeListener {
      void onHandshakeDone(HandshakeDispatcher dispatcher, Peer peer, int streamId);
   }
}
