/*
 * Base for work run over a handshake connection, holding its peer and stream id and hooks that
 * HandshakeThread calls at each stage of the exchange.
 */
package handshake;

import app.peer.Peer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public abstract class HandshakeJob {
   private final int streamId;
   private final Peer peer;
   private boolean cancelled;

   public HandshakeJob(Peer peer, int streamId) {
      this.cancelled = false;
      this.peer = peer;
      this.streamId = streamId;
   }

   public final int getStreamId() {
      return this.streamId;
   }

   public final Peer getPeer() {
      return this.peer;
   }

   /**
    * Package-private entry that only fires onBegin; HandshakeThread calls it after the exchange,
    * whether or not it succeeded.
    */
   void execute() {
      this.onBegin();
   }

   /**
    * The flag is set before onCancelled runs, so the hook sees the job as cancelled.
    */
   protected void cancel() {
      this.cancelled = true;
      this.onCancelled();
   }

   protected void onBegin() {
   }

   protected abstract boolean isReady();

   protected void onNoResponse() {
   }

   protected abstract boolean perform(Socket socket, DataInputStream input, DataOutputStream output);

   protected void onCancelled() {
   }

   protected void onEnd() {
   }
}
