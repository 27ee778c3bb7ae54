package app.session3;

/**
 * A part of the running session that ComponentGroup starts and stops with the servers. start
 * runs init, register and onOpen; stop runs onClose and unregister; resume asks for the peers
 * again (requestPeers). Subclasses override the steps they need; the rest do nothing.
 */
public abstract class CallSession {
    public void start() {
        init();
        register();
        onOpen();
    }

    public void stop() {
        onClose();
        unregister();
    }

    public void pause() {
    }

    public void resume() {
        requestPeers();
    }

    public void destroy() {
    }

    public void release() {
    }

    public void init() {
    }

    public void register() {
    }

    public void unregister() {
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    public void requestPeers() {
    }

    /** The transport serving this part's peers, or null when it serves none. */
    public Transport getProtocol() {
        return null;
    }
}
