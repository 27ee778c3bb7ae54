/*
 * Ends a user's active talking call when a new incoming request arrives from that user.
 * createHandler gives each connection a TalkingHandler bound to this object, and that handler's
 * handshake calls back into handleIncoming.
 */
package app.handler;

import app.call.CallContext;
import app.call2.CallFacade;
import app.devices2.DeviceInfo;
import app.peer.Peer;
import app.session3.SocketHandshake;

public class RequestHandler{

    private final CallFacade peerStore;
    private final app.request.RequestHandler dispatcher;

    public RequestHandler(CallFacade peerStore, app.request.RequestHandler dispatcher){
        this.peerStore = peerStore;
        this.dispatcher = dispatcher;
    }

    /**
     * The peer argument is not used; every call builds a fresh TalkingHandler.
     */
    public SocketHandshake createHandler(Peer peer){
        return new TalkingHandler(this);
    }

    /**
     * Holds the device lock for the peer's user while checking the call. Only a call in Talking
     * state is cancelled on the dispatcher for its own peer and then finished with
     * EndIncomingRequestReceived.
     */
    public void handleIncoming(Peer peer){
        DeviceInfo user = peer.getUser();
        peerStore.lockDevice(user);

        CallContext call = peerStore.getCall(user);
        if(call != null && call.getState() == CallContext.State.Talking){
            Peer local = call.getPeer();
            dispatcher.cancel(local);
            CallContext.EndReason reason = CallContext.EndReason.EndIncomingRequestReceived;
            peerStore.finishCall(user, reason, null, null);
        }

        peerStore.unlockDevice(user);
    }

}
