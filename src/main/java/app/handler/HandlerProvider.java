/*
 * Forwards createHandler to the wrapped RequestHandler, which returns a new TalkingHandler for
 * each peer.
 */
package app.handler;

import app.peer.Peer;
import app.session3.SocketHandshake;

public class HandlerProvider{

    private final RequestHandler delegate;

    public HandlerProvider(RequestHandler handler){
        this.delegate = handler;
    }

    public SocketHandshake createHandler(Peer peer){
        return delegate.createHandler(peer);
    }

}
