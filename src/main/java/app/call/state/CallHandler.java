/*
 * Routes call lifecycle events to the parts that carry them out: a started call opens an outgoing
 * request, and answering or rejecting goes to the session manager. Ending a call runs
 * handleCallEnd on a new thread. handleCallEnd locks the device, reads the call's state from the
 * CallFacade and chooses the teardown path for that state. The three status methods hand out
 * SocketHandshake objects from the transfer factory, the handler provider and the session manager.
 * releaseResources shuts the collaborators down.
 */
package app.call.state;

import app.call.CallContext;
import app.call2.CallFacade;
import app.connection.SessionManager;
import app.devices2.DeviceInfo;
import app.handler.HandlerProvider;
import app.handshake.OutgoingRequestController;
import app.peer.Peer;
import app.request.DefaultRequestHandler;
import app.session3.SocketHandshake;
import app.transfer6.TransferFactory;
import call.session.ConnectionAcceptor;

public class CallHandler implements CallListener {

    private final SessionManager incomingHandler;
    private final OutgoingRequestController outgoingHandler;
    private final TransferFactory connectionController;
    private final CallFacade registry;
    private final ConnectionAcceptor peerNotifier;
    private final HandlerProvider peerLookup;
    private final DefaultRequestHandler sessionCleaner;

    public CallHandler(CallFacade registry, OutgoingRequestController outgoingHandler, SessionManager incomingHandler, TransferFactory connectionController, ConnectionAcceptor peerNotifier, HandlerProvider peerLookup, DefaultRequestHandler sessionCleaner) {
        this.registry = registry;
        this.outgoingHandler = outgoingHandler;
        this.incomingHandler = incomingHandler;
        this.connectionController = connectionController;
        this.peerNotifier = peerNotifier;
        this.peerLookup = peerLookup;
        this.sessionCleaner = sessionCleaner;
    }

    @Override
    public void onCallStarted(DeviceInfo user) {
        outgoingHandler.startRequest(user);
    }

    @Override
    public void onCallAnswered(DeviceInfo user) {
        incomingHandler.accept(user);
    }

    @Override
    public void onCallRejected(DeviceInfo user) {
        incomingHandler.decline(user);
    }

    @Override
    public void onCallEnded(DeviceInfo user) {
        // Each end event gets its own thread, so the caller returns at once while the locked
        // teardown runs elsewhere.
        new Thread() {
            @Override
            public void run() {
                handleCallEnd(user);
            }
        }.start();
    }

    public SocketHandshake outgoingPeerStatus(Peer peer) { return connectionController.createTransfer(peer); }

    public SocketHandshake peerStatus(Peer peer) {
        return peerLookup.createHandler(peer);
    }

    public SocketHandshake incomingPeerStatus(Peer peer) {
        return incomingHandler.createSession(peer);
    }

    public void handleCallEnd(DeviceInfo user) {
        // The lock is taken before the call is read, so the state check and the state change below
        // happen under one lock. The finally block releases it even if a step throws.
        registry.lockDevice(user);
        try {

        CallContext call = registry.getCall(user);
        // A Talking call moves to EndingCall first. Then its peer is notified, or, when there is
        // no peer, the call is finished at once with FinishedWithoutOutgoingRequest. The session
        // cleaner is cancelled in both cases, with the peer even when that is null.
        if (call != null && call.getState() == CallContext.State.Talking) {
            Peer peer = call.getPeer();
            registry.changeState(user, CallContext.State.EndingCall);
            if (peer != null) {
                peerNotifier.accept(peer);
            } else {
                registry.finishCall(user, CallContext.EndReason.FinishedWithoutOutgoingRequest, null, null);
            }
            sessionCleaner.cancel(peer);
        } else if (call != null && call.getState() == CallContext.State.IncomingRequestWaitingAnswer) {
            // A call still waiting for an answer is cancelled on the session manager, and an
            // outgoing request on its controller. Any other state, or no call at all, does
            // nothing.
            incomingHandler.cancel(user);
        } else if (call != null && call.getState() == CallContext.State.OutgoingRequest) {
            outgoingHandler.cancelRequest(user);
        }

        } finally {
            registry.unlockDevice(user);
        }
    }

    public void releaseResources() {
        incomingHandler.shutdown();
        outgoingHandler.cancelAll();
        sessionCleaner.close();
    }
}
