/*
 * Control surface for the server stack: port binding and rebinding, handler setup, pause, resume
 * and stop. A state listener receives the controller itself on each change.
 */
package app.server;

import java.util.List;

public interface ServerControl {

    void addListener(ServerEvents.PacketListener listener);
    void onPortsBound(int portNumber, int portNumber2);
    void onPortsRebound(int portNumber, int portNumber2);

    void setDevices(
            List rawHandlers,
            List components);

    void pause();
    void resume();

    void setStateListener(StateListener stateListener);
    ServerState getState();

    void stop();

    interface StateListener {
        void onStateChanged(ServerControl s);
    }
}
