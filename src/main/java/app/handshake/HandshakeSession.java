/*
 * Runs one outgoing handshake over a socket for a peer and reports how it ended to a
 * SessionRegistry. perform sends the opening values, then performHandshake waits up to a minute
 * for the peer's first byte and either negotiates stream settings, records a decline or an
 * unexpected answer, or gives up. Each branch of performHandshake that returns normally sets state
 * and outcome and calls registry.onSessionFinished. cancel4 can abort only while the wait is still
 * running, and stateLock makes the handover from waiting to answering atomic.
 */
package app.handshake;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.joda.time.DateTime;

import app.peer.Peer;

import app.session5.Handshake;

import handshake.HandshakeJob;

import voice.AudioFrame;
import voice.StreamListener;

import audio.AudioSessionController;

public class HandshakeSession extends HandshakeJob {
  public enum SessionState {
    None,
    WaitingAnswer,
    Finished
  }

  public enum SessionOutcome {
    None,
    NetworkProblem,
    IncorrectNetworkAnswer,
    NoAnswerReceived,
    Aborted,
    Declined,
    Accepted
  }

  /**
   * Guards cancellable, and makes the abort check at the end of the wait and the switch to
   * non-cancellable a single step with respect to cancel4.
   */
  private final Object stateLock = new Object();
  private final SessionRegistry registry;
  /**
   * volatile so the polling loop sees a cancel4 call made on another thread without taking the
   * lock.
   */
  private volatile boolean aborted;
  private boolean cancellable;
  private SessionState state;
  private SessionOutcome outcome;
  private StreamListener sessionKey;
  private AudioFrame sessionParams;

  public HandshakeSession(Peer peer, SessionRegistry r) {
    super(peer, 32);
    registry = r;
    aborted = false;
    cancellable = true;
    state = SessionState.None;
    outcome = SessionOutcome.None;
    sessionKey = null;
    sessionParams = null;
  }

  private void performHandshake(Socket socket, DataInputStream inputStream, DataOutputStream os) throws IOException {
    os.writeShort(2);
    os.flush();

    final DateTime endTime = DateTime.now().plusMillis(60000);
    // Polls every 50 ms until a byte arrives, the socket closes, cancel4 aborts, or 60000 ms pass;
    // a full wait is about 1200 polls.
    while(!socket.isClosed() && inputStream.available() < 1 && endTime.isAfterNow() && !aborted) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // ignore
      }
    }
    boolean noAnswer = false;
    synchronized (stateLock) {
      // Read under the same lock that clears cancellable, so a cancel4 that returned true is
      // always seen here as aborted, and any later cancel4 returns false.
      noAnswer = inputStream.available() < 1 || aborted;
      cancellable = false;
    }

    if (noAnswer) {
      os.writeByte(4);
      os.flush();
      synchronized (stateLock) {
        state = SessionState.Finished;
        if (aborted)
          outcome = SessionOutcome.Aborted;
        else
          outcome = SessionOutcome.NoAnswerReceived;
      }
      this.registry.onSessionFinished(this);
      return;
    }

    // Applies a 10000 ms read timeout to this read and to the negotiation reads that follow.
    socket.setSoTimeout(10000);
    final int answer = inputStream.readByte();
    if (answer == 2) {
      final AudioSessionController.Slot slot = registry.resolveAddress(this);
      final Handshake.HandshakeResult params = Handshake.negotiateSendFirst(inputStream, os, slot.id, slot.stream != null, slot.options != null, getPeer(), slot.stream, slot.options);
      // A null negotiation result ends the session as Aborted, with no key or params stored.
      if (params == null) {
        state = SessionState.Finished;
        outcome = SessionOutcome.Aborted;
        registry.onSessionFinished(this);
        return;
      }
      sessionKey = params.config;
      sessionParams = params.session;
      state = SessionState.Finished;
      outcome = SessionOutcome.Accepted;
      registry.onSessionFinished(this);
    } else if (answer == 3) {
      state = SessionState.Finished;
      outcome = SessionOutcome.Declined;
      registry.onSessionFinished(this);
    } else {
      state = SessionState.Finished;
      outcome = SessionOutcome.IncorrectNetworkAnswer;
      registry.onSessionFinished(this);
    }
  }

  @Override
  protected boolean perform(Socket socket, DataInputStream inputStream, DataOutputStream outputStream) {
    try {
      if (getPeer().getMinor() >= 2) {
        outputStream.writeInt(1);
      }
      performHandshake(socket, inputStream, outputStream);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      cancel();
    }
    // Returns true even after an IOException; the exception is recorded and cancel() is invoked.
    return true;
  }

  @Override
  protected boolean isReady() {
    return !aborted;
  }

  @Override
  protected void onNoResponse() {
    state = SessionState.Finished;
    outcome = SessionOutcome.IncorrectNetworkAnswer;
    registry.onSessionFinished(this);
  }

  @Override
  protected void onCancelled() {
    state = SessionState.Finished;
    outcome = SessionOutcome.NetworkProblem;
    registry.onSessionFinished(this);
  }

  public boolean cancel4() {
    synchronized (stateLock) {
      if (cancellable) {
        aborted = true;
        return true;
      } else {
        return false;
      }
    }
  }

  public StreamListener getSessionKey() {
    return sessionKey;
  }

  public AudioFrame getSessionParams() {
    return sessionParams;
  }

  public SessionOutcome getOutcome() {
    synchronized (stateLock) {
      return outcome;
    }
  }
}
