/*
 * Declares adding, updating and cancelling a peer's audio stream together with its listener and
 * frame settings.
 */
package app.request;

import app.peer.Peer;
import voice.AudioFrame;
import voice.StreamListener;

public interface RequestHandler {
    boolean handle(Peer peer, StreamListener listener, AudioFrame configInfo);
    boolean handleAsync(Peer peer, StreamListener listener, AudioFrame configInfo);
    void cancel(Peer peer);
}
