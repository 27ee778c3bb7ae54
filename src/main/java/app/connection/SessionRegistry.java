/*
 * Keeps at most one pending PeerSession per DeviceInfo in a map guarded by lock and routes answers
 * to them. A session enters through register, which may refuse it, calls tryStart once its type
 * check passes, and leaves through onFinished. onFinished turns the session result into a
 * RequestTracker change and, on success, hands the transport to RequestHandler. accept and decline
 * touch the tracker only when tryAnswer on the session succeeded, so a late answer has no effect.
 */
package app.connection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import audio.AudioSessionController;
import app.call.CallContext;
import app.config2.FeatureFlags;
import app.devices2.DeviceInfo;
import app.request.RequestHandler;

/**
 * Thread-safe registry of pending incoming peer sessions.
 * Limits concurrent calls while {@link FeatureFlags#enabled} is set and
 * forwards answers to the {@link RequestTracker}.
 */
public class SessionRegistry {

    private final Object lock = new Object();
    /**
     * Once set by shutdownAll, register declines every new session.
     */
    private volatile boolean shutDown = false;
    private final RequestHandler store;
    private final RequestTracker listener;
    private final AudioSessionController config;
    /**
     * Maps DeviceInfo to the PeerSession currently pending for it; read and written only under
     * lock.
     */
    private final Map pending;

    public SessionRegistry(RequestHandler store1, RequestTracker listener1, AudioSessionController config1) {
        store = store1;
        listener = listener1;
        config = config1;
        pending = new HashMap();
    }

    public boolean accept(DeviceInfo device) {
        synchronized (this.lock) {
            PeerSession session = (PeerSession) this.pending.get(device);
            if (session != null) {
                if (!session.tryAnswer(true)) {
                    return false;
                }
                this.listener.acceptIncoming(device);
                return true;
            }
            return false;
        }
    }

    public void shutdownAll() {
        synchronized (this.lock) {
            this.shutDown = true;
            for (PeerSession session : (Collection<PeerSession>) this.pending.values()) {
                session.tryAnswer(false);
            }
        }
    }

    public boolean decline(DeviceInfo device) {
        synchronized (this.lock) {
            PeerSession session = (PeerSession) this.pending.get(device);
            if (session != null) {
                if (!session.tryAnswer(false)) {
                    return false;
                }
                this.listener.declineIncoming(device);
                return true;
            }
            return false;
        }
    }

    public AudioSessionController.Slot getSettings(PeerSession session) {
        return this.config.acquireSlot(session.getPeer().getId());
    }

    public void onFinished(PeerSession session) {
        DeviceInfo device = session.getPeer().getUser();
        synchronized (this.lock) {
            // A session displaced in register is no longer the mapped one, so its finish is
            // ignored and cannot cancel the newer session's call.
            if (((PeerSession) this.pending.get(device)) != session) {
                return;
            }
            this.pending.remove(device);
        }
        PeerSession.SessionResult result = session.getResult();
        if (result != PeerSession.SessionResult.NetworkProblem && result != PeerSession.SessionResult.IncorrectType && result != PeerSession.SessionResult.Aborted && result != PeerSession.SessionResult.Declined) {
            // Accepted leads to talking, and the handler is called, only if the tracker's call is
            // still AcceptingIncomingRequest.
            if (result == PeerSession.SessionResult.Accepted && this.listener.startTalking(device, session.getTransport(), session.getRemoteInfo())) {
                this.store.handle(session.getPeer(), session.getTransport(), session.getRemoteInfo());
                return;
            }
            return;
        }
        // Each failure result maps to the same-named outgoing result before the incoming call is
        // cancelled.
        CallContext.OutgoingResult outgoingResult = result == PeerSession.SessionResult.NetworkProblem ? CallContext.OutgoingResult.NetworkProblem : result == PeerSession.SessionResult.IncorrectType ? CallContext.OutgoingResult.IncorrectType : result == PeerSession.SessionResult.Aborted ? CallContext.OutgoingResult.Aborted : result == PeerSession.SessionResult.Declined ? CallContext.OutgoingResult.Declined : null;
        this.listener.cancelIncoming(device, outgoingResult);
    }

    public void register(PeerSession session) {
        DeviceInfo userInfo = session.getPeer().getUser();
        synchronized (this.lock) {
            PeerSession existing = (PeerSession) this.pending.get(userInfo);
            // An existing session is displaced only if it was still unanswered, in which case
            // tryAnswer(false) declines it; if it already had an answer, the new session is
            // declined instead.
            boolean decline = existing != null && !existing.tryAnswer(false);
            // Too many active calls: refuse the new session
            if (FeatureFlags.enabled && (this.listener.isLocal(userInfo) ? 1 : 0) < this.listener.getActiveCount()) {
                session.tryAnswer(false);
                return;
            }
            if (decline || shutDown) {
                session.tryAnswer(false);
            } else {
                if (existing != null) {
                    this.pending.remove(userInfo);
                }
                this.pending.put(userInfo, session);
            }
        }
    }

    public void tryStart(PeerSession session) {
        DeviceInfo user = session.getPeer().getUser();
        synchronized (this.lock) {
            // Only the currently mapped session may start; if the tracker refuses the request, the
            // session is declined, which ends its polling loop.
            if (((PeerSession) this.pending.get(user)) == session && !this.listener.requestIncoming(session.getPeer())) {
                session.tryAnswer(false);
            }
        }
    }
}
