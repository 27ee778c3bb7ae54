/*
 * Declares a session lifecycle with four states and a listener told of each change. It adds start
 * with a value provider, stop, pause, destroy, port and config setup, and access to state, status
 * and handshake settings, and also takes ServerEvents.
 */
package app.session3;

import java.util.List;

import app.server.ServerEvents;
import app.prefs.ValueContract;
import config.Config;
import handshake.HandshakeDispatcher;
import sessionstate.SessionHolder;

public interface Session extends ServerEvents {
    enum SessionState {
        Stopped,
        Starting,
        Started,
        Stopping
    }
    interface StateListener {
        void onStateChanged(Session status);
    }
    void setListener(StateListener mListener);
    void stop();
    void pause();
    void setPorts(List primary, List secondary);
    void destroy();
    SessionHolder getStatus();
    void start2(ValueContract valueProvider);
    void setConfig(Config config);
    HandshakeDispatcher getSettings();
    SessionState getState();
}
