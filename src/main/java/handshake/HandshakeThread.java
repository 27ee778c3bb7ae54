/*
 * Runs one outgoing handshake on its own thread: connect to the peer, send the protocol version,
 * check the status reply, then send an info packet with stream id, size limits, info hash and
 * local label. On success it notifies the listener, hands the open socket and streams to the job's
 * perform, and then runs the job's execute hook. A failed connect or info write cancels the job; a
 * missing or mismatched reply reports no response.
 */
package handshake;

import config.Config;
import filetransfer.PacketCodec;
import filetransfer.StatusPacket;
import app.peer.Peer;
import protocol.ProtocolConstants;
import app.server.Endpoints;
import app.files.IoUtils;
import app.labels.LabelResolver;
import app.files.ThreadUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HandshakeThread extends Thread {
   private final HandshakeJob job;
   private final long infoHash;
   private final byte protocolVersion;
   private final Config localId;
   private final int minSize;
   private final int maxSize;
   private int readTimeout;
   private ThreadListener listener;
   private boolean finished;

   public HandshakeThread(HandshakeJob job, long infoHash, byte protocolVersion, Config localId, Endpoints connectionInfo) {
      this.finished = false;
      this.job = job;
      this.infoHash = infoHash;
      this.protocolVersion = protocolVersion;
      this.localId = localId;
      this.minSize = connectionInfo.minSize;
      this.maxSize = connectionInfo.maxSize;
      // Read timeout of 30 seconds applied to every read once connected.
      this.readTimeout = 30000;
   }

   public void setListener(ThreadListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      // A job that is not ready skips networking entirely and only gets onEnd then execute.
      if (!this.job.isReady()) {
         this.job.onEnd();
         this.job.execute();
      } else {
         Peer peer = this.job.getPeer();
         int streamId = this.job.getStreamId();
         ThreadUtils.setPriority(-10);
         Socket socket = new Socket();
         DataInputStream dis = null;

         DataOutputStream dos;
         try {
            // Connect gives up after 10 seconds.
            socket.connect(new InetSocketAddress(peer.getAddress(), peer.getTcpPort()), 10000);
            socket.setSoTimeout(this.readTimeout);
            dis = new DataInputStream(socket.getInputStream());
            dos = new DataOutputStream(socket.getOutputStream());
         } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // If the input stream was not yet opened, the raw socket is closed instead.
            if (dis != null) {
               IoUtils.closeQuietly(dis);
            } else {
               IoUtils.closeSocket(socket);
            }

            this.job.cancel();
            return;
         }

         PacketCodec.writeCommand(dos, this.protocolVersion);
         StatusPacket ack = PacketCodec.readStatusPacket(dis);
         if (ack == null) {
            this.job.onNoResponse();
            IoUtils.closeQuietly(dos);
            IoUtils.closeQuietly(dis);
            this.job.execute();
         } else if (ack.kind == ProtocolConstants.headerId && ack.status == 1 && ack.timestamp == ProtocolConstants.headerToken) {
            String localInfo = LabelResolver.resolve(this.localId);
            if (!PacketCodec.writeInfoPacket(dos, streamId, this.minSize, this.maxSize, this.infoHash, localInfo)) {
               IoUtils.closeQuietly(dos);
               IoUtils.closeQuietly(dis);
               this.job.cancel();
            } else {
               // The listener is called unconditionally here, so setListener must precede start.
               this.listener.onHandshake(this, peer, streamId);
               // The streams are closed here only when the job reports it is done with them.
               if (this.job.perform(socket, dis, dos)) {
                  IoUtils.closeQuietly(dos);
                  IoUtils.closeQuietly(dis);
               }
               this.job.execute();
            }
         } else {
            this.job.onNoResponse();
            IoUtils.closeQuietly(dos);
            IoUtils.closeQuietly(dis);
            this.job.execute();
         }
      }
   }

   public interface ThreadListener {
      void onHandshake(HandshakeThread thread, Peer peer, int streamId);
   }
}
