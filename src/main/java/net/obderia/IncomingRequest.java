/*
 * Handles the receiving side of a transfer offer on a connected socket. handshake reads the offer,
 * registers it with TransferManager, then polls every 50 ms until another thread calls accept or
 * decline, or the sender sends an abort byte. An accepted offer is handed to
 * TransferManager.startSend along with the socket. Declines, aborts, unknown kinds and I/O errors
 * are reported through finish. command is volatile because the answering thread writes it while
 * the polling loop reads it.
 */
package net.obderia;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.peer.Peer;
import app.session3.SocketHandshake;

class IncomingRequest implements SocketHandshake {

    /**
     * Lifecycle of one request: None until the offer is read, WaitingAnswer while polling, and
     * Finished after any reply or error.
     */
    public enum SessionState {
        None,
        WaitingAnswer,
        Finished
    }

    public enum Outcome {
        None,
        NetworkProblem,
        IncorrectType,
        Aborted,
        Declined,
        Accepted
    }

    private final TransferManager manager;

    private TransferRequest payload;
    private volatile byte command;
    private String fileName;
    /**
     * Entries chosen by the receiver, passed on as Acceptance.names; for kind 1, startSend reads
     * the first element as a FileConflict.
     */
    private List acceptedFiles;

    private SessionState state;
    private Outcome outcome;
    private Acceptance answer;

    public IncomingRequest(TransferManager manager) {
        this.manager = manager;
        this.fileName = "";
        this.state = SessionState.None;
        this.outcome = Outcome.None;
        this.answer = null;
    }

    // Protocol bytes: 4 = accepted, 5 = declined, 6 = aborted by the sender.
    private boolean negotiate(DataInputStream in, DataOutputStream out, Socket socket, Peer peer) throws IOException {
        // Added to the manager's pending list before the offer is read; finish or startSend
        // removes it again.
        manager.track(this);

        this.payload = new TransferRequest();

        String name = in.readUTF();
        this.payload.timestamp = in.readLong();
        this.payload.kind = in.readShort();

        switch (this.payload.kind) {
            // Kind 1 is a single file: the header name becomes the only entry, and the long stored
            // as timestamp doubles as its size.
            case 1: {
                this.payload.offeredNames = new String[0];
                this.payload.offeredSizes = new long[0];
                this.payload.names = new String[] { name };
                this.payload.sizes = new long[] { this.payload.timestamp };
                break;
            }
            // Kind 2 sends two counted lists of UTF name and long size pairs: first the offered
            // entries, then the list stored as names and sizes.
            case 2: {
                int offered, total;
                offered = in.readInt();
                // A negative count ends the session as NetworkProblem through the IOException
                // handler in handshake.
                if (offered < 0) {
                    throw new IOException("Invalid entry count: " + offered);
                }
                List<String> offeredNameList = new ArrayList<String>();
                List<Long> offeredSizeList = new ArrayList<Long>();
                for (int i = 0; i < offered; i++) {
                    offeredNameList.add(in.readUTF());
                    offeredSizeList.add(in.readLong());
                }
                this.payload.offeredNames = offeredNameList.toArray(new String[0]);
                this.payload.offeredSizes = toLongArray(offeredSizeList);
                total = in.readInt();
                if (total < 0) {
                    throw new IOException("Invalid entry count: " + total);
                }
                List<String> nameList = new ArrayList<String>();
                List<Long> sizeList = new ArrayList<Long>();
                for (int i = 0; i < total; i++) {
                    nameList.add(in.readUTF());
                    sizeList.add(in.readLong());
                }
                this.payload.names = nameList.toArray(new String[0]);
                this.payload.sizes = toLongArray(sizeList);
                break;
            }
            // Any other kind is refused with byte 5 before registration, so finish finds no
            // TransferItem and only drops the pending entry.
            default: {
                out.writeByte(5);
                out.flush();
                this.state = SessionState.Finished;
                this.outcome = Outcome.IncorrectType;
                manager.finish(this, this.outcome);
                return false;
            }
        }

        // Reset before registering, because once register makes the request reachable by id,
        // accept or decline may be called.
        this.command = 0;
        this.state = SessionState.WaitingAnswer;
        manager.register(this, peer);
        // Wait for the local user's answer while watching for an abort from the sender.
        while (this.command == 0) {
            if (in.available() >= 1) {
                byte line = in.readByte();
                if (line == 6) {
                    this.command = 6;
                    this.state = SessionState.Finished;
                    this.outcome = Outcome.Aborted;
                    manager.finish(this, this.outcome);
                    return false;
                }
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored, and the InterruptedIOException routes the
                // interrupt to handshake's NetworkProblem path.
                throw new InterruptedIOException("Interrupted while waiting for answer");
            }
        }
        this.state = SessionState.Finished;
        // Any non-zero command other than 4 counts as a decline.
        if (this.command == 4) {
            out.writeByte(4);
            out.flush();
            // After acceptance the sender replies with an int start offset, passed on unchanged in
            // the Acceptance.
            int startOffset = in.readInt();
            this.outcome = Outcome.Accepted;
            this.answer = new Acceptance();
            this.answer.kind = this.payload.kind;
            this.answer.directory = fileName;
            this.answer.names = this.acceptedFiles;
            this.answer.startOffset = startOffset;
            manager.startSend(this, this.payload, this.answer, socket);
            return true;
        } else {
            out.writeByte(5);
            out.flush();
            this.outcome = Outcome.Declined;
            manager.finish(this, this.outcome);
            return false;
        }
    }

    private static long[] toLongArray(List<Long> values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Override
    public boolean handshake(Socket socket, DataInputStream in, DataOutputStream out, Peer peer) {
        try {
            if (negotiate(in, out, socket, peer)) {
                return true;
            }
            return false;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Reached only after an IOException: answer is cleared and the outcome reported so
        // TransferManager can cancel the item.
        this.state = SessionState.Finished;
        this.outcome = Outcome.NetworkProblem;
        this.answer = null;
        manager.finish(this, this.outcome);
        return false;
    }

    /**
     * Called from another thread; command is written last, so the polling loop sees path and
     * acceptedFiles already set.
     */
    public void accept(String path, List acceptedFiles) {
        this.fileName = path;
        this.acceptedFiles = acceptedFiles;
        this.command = 4;
    }

    public void decline() {
        this.command = 5;
    }

    public class TransferRequest {
        public short kind;
        public long timestamp;
        public String[] offeredNames;
        public String[] names;
        public long[] offeredSizes;
        public long[] sizes;
    }

    public class Acceptance {
        public int kind;
        public String directory;
        public List names;
        public int startOffset;
    }

    public TransferRequest getPayload() {
        return payload;
    }
}
