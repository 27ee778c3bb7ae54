/*
 * Starts and cancels outgoing call requests per device: startRequest looks up the peer, adds an
 * outgoing call and hands a new HandshakeSession to the registry and dispatcher, while
 * cancelRequest and cancelAll abort sessions through SessionRegistry. Each public method is
 * synchronized on this controller.
 */
package app.handshake;

import app.call.CallContext;
import app.call2.CallFacade;
import app.config2.FeatureFlags;
import app.devices2.DeviceInfo;
import app.peer.Peer;
import app.peer.PeerStore;

import handshake.HandshakeDispatcher;

public class OutgoingRequestController {
  private final CallFacade requestStore;
  private final PeerStore pendingRequests;
  private final SessionRegistry sessions;
  private final HandshakeDispatcher scheduler;
  private volatile boolean cancelled = false;

  public OutgoingRequestController(CallFacade r, PeerStore discovery, SessionRegistry s, HandshakeDispatcher ds) {
    requestStore = r;
    pendingRequests = discovery;
    sessions = s;
    scheduler = ds;
  }

  public synchronized void cancelRequest(DeviceInfo user) {
    if (sessions.tryCancel(user)) {
      requestStore.changeState(user, CallContext.State.CancellingOutgoingRequest);
    }
  }

  public synchronized void startRequest(DeviceInfo user) {
    // Once cancelAll has run this flag stays set, and every later startRequest returns at once.
    if (cancelled)
      return;

    final Peer peer = pendingRequests.findByUser(user);
    if (peer == null) {
      return;
    }

    if (FeatureFlags.enabled && requestStore.getCallCount() > 0)
      return;

    requestStore.lockDevice(user);
    // A call and session are created only when the device has no call yet and the peer's minor is
    // at least 2; otherwise nothing starts, but the device is still unlocked.
    if (requestStore.getCall(user) == null) {
      if (peer.getMinor() >= 2) {
        requestStore.addCall(peer, CallContext.Direction.Outgoing);
        final HandshakeSession session = new HandshakeSession(peer, sessions);
        sessions.registerSession(session);
        scheduler.startHandshake(session);
      }
    }

    requestStore.unlockDevice(user);
  }

  public synchronized void cancelAll() {
    cancelled = true;
    sessions.cancelAll();
  }
}
