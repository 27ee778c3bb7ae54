/*
 * Runs a four-state session lifecycle over a ServerControl, starting and stopping the server on
 * background threads while the state and its flags are guarded by the session's monitor. start2
 * stores the value provider and listens for local value-update broadcasts. From Stopped, it moves
 * to Starting and calls onPortsRebound on a new thread before moving to Started. stop unregisters
 * that listener and moves to Stopping; a worker then waits for any start or port update to finish
 * before calling server.stop. Stopped is entered right after that call or later from the server's
 * state listener. destroy waits for Stopped, then resumes the server.
 */
package app.session3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.prefs.ValueContract;
import app.server.ServerControl;
import app.server.ServerState;
import config.Config;
import handshake.HandshakeDispatcher;
import sessionstate.SessionHandler;
import sessionstate.SessionHolder;

public class DefaultSession implements Session {

    private final ServerControl server;
    private final HandshakeDispatcher handshake;
    private final SessionHandler sessionHandler;
    private final SessionHolder holder;
    private final Context context;
    private ValueContract valueProvider;
    private SessionState state;
    private Session.StateListener mListener;
    /**
     * The flags below are read and written only under the session lock; starting is true from
     * start2 until its worker thread finishes, and stop's worker waits while it is set.
     */
    private boolean starting;
    /**
     * True while a port update thread is inside onPortsBound; it holds back both stop's worker and
     * further port updates.
     */
    private boolean portUpdating;
    /**
     * Set when stop's worker commits to stopping and cleared once Stopped is entered, either by
     * that worker or by the server listener.
     */
    private boolean stopPending;
    /**
     * True only while server.stop() runs, so the server listener cannot finish the stop in the
     * middle of that call.
     */
    private boolean stopInProgress;

    public DefaultSession(Context context, ServerControl servers, HandshakeDispatcher sessionSettings,
                          SessionHandler sessionHandler, SessionHolder sessionStatus) {
        state = SessionState.Stopped;
        mListener = null;
        starting = false;
        portUpdating = false;
        stopPending = false;
        stopInProgress = false;
        this.context = context;
        server = servers;
        handshake = sessionSettings;
        this.sessionHandler = sessionHandler;
        holder = sessionStatus;
        // Finishes a stop that server.stop() left incomplete: when the server later reports
        // Stopped, the session goes to Stopped only if it is Stopping, the stop was committed and
        // server.stop() has already returned.
        server.setStateListener(new ServerControl.StateListener() {
            @Override
            public void onStateChanged(ServerControl controller) {
                synchronized (DefaultSession.this) {
                    if (controller.getState().status.phase == ServerState.ServerPhase.Stopped){
                        if (state == SessionState.Stopping && stopPending && !stopInProgress) {
                            stopPending = false;
                            setState(SessionState.Stopped);
                        }
                    }
                }
            }
        });
    }
    /**
     * setState is always called with the session lock held, so the listener runs under that lock
     * on whichever thread changed the state.
     */
    private void notifyListener(){
        if(mListener != null){
            mListener.onStateChanged(this);
        }
    }
    private void setState(SessionState newState){
        // A transition to the current state is dropped, so the listener hears each change once.
        if (state == newState) {
            return;
        }
        state = newState;
        notifyListener();
    }
    @Override
    public void addListener(PacketListener listener) {
        server.addListener(listener);
    }

    private BroadcastReceiver portReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ValueContract.valueUpdatedAction)) {
                synchronized(DefaultSession.this) {
                    // stop clears valueProvider, so updates arriving after stop are ignored.
                    if (valueProvider == null) {
                        return;
                    }
                }
                String key = intent.getStringExtra("key");
                if (key.equals("udpPrimaryPort")) {
                    new Thread() {
                        @Override
                        public void run() {
                            ValueContract provider;
                            synchronized (DefaultSession.this) {
                                // Port updates run only in Started and one at a time; an update
                                // arriving during Starting, Stopping or another update is dropped,
                                // not queued.
                                if (state != SessionState.Started || portUpdating) {
                                    return;
                                }
                                portUpdating = true;
                                // The provider is copied under the lock so the call below still
                                // has it if stop clears the field meanwhile.
                                provider = valueProvider;
                            }
                            server.onPortsBound(provider.getLimit(), provider.getVersion());
                            synchronized (DefaultSession.this) {
                                portUpdating = false;
                            }
                        }
                    }.start();
                }
            }
        }
    };

    @Override
    public synchronized void stop() {
        // The receiver is unregistered and the provider cleared even when the session is already
        // stopped.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(portReceiver);
        valueProvider = null;

        if (state == SessionState.Stopped || state == SessionState.Stopping) {
            return;
        }
        setState(SessionState.Stopping);
        new Thread() {
            @Override
            public void run() {
                // Polls every 10 ms, ignoring interrupts, until no start or port update is
                // running, so server.stop never overlaps onPortsRebound or onPortsBound.
                while (true) {
                    synchronized (DefaultSession.this) {
                        if (starting || portUpdating) {
                            // Wait until ready
                        }
                        else {
                            stopPending = true;
                            stopInProgress = true;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                server.stop();
                synchronized (DefaultSession.this) {
                    stopInProgress = false;
                    ServerState mStatus = server.getState();
                    // If the server already reports Stopped, the stop ends here; otherwise the
                    // server listener completes it later.
                    boolean stopped = mStatus.status.phase== ServerState.ServerPhase.Stopped;
                    if (stopped) {
                        stopPending = false;
                        setState(SessionState.Stopped);
                    }
                }
            }
        }.start();
    }

    @Override
    public synchronized void pause() {
        server.pause();
    }

    @Override
    public void setPorts(List primary, List secondary) {
        server.setDevices(primary, secondary);
    }

    @Override
    public void destroy() {
        // Blocks the calling thread, polling every 10 ms, until some stop reaches Stopped, and
        // only then resumes the server.
        while (true) {
            synchronized (DefaultSession.this) {
                if (state == SessionState.Stopped) {
                    break;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        server.resume();
    }

    @Override
    public SessionHolder getStatus() {
        return holder;
    }

    @Override
    public synchronized void start2(ValueContract valueProvider) {
        this.valueProvider = valueProvider;
        // Keep receivers until Stop

        IntentFilter intents = new IntentFilter();
        intents.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(portReceiver, intents);

        // The provider and receiver are refreshed even when the start itself is skipped.
        if(state != SessionState.Stopped){
            // Server is already (Starting, Started, Stopping)
            return;
        }
        setState(SessionState.Starting);
        starting = true;

        // Start the server off the caller's thread
        new Thread() {
            @Override
            public void run() {
                ValueContract provider;
                synchronized (DefaultSession.this) {
                    // If stop ran before this thread got the lock, the state is Stopping, so the
                    // thread clears starting and leaves the server alone, letting stop's worker go
                    // on.
                    if (state != SessionState.Starting) {
                        starting = false;
                        return;
                    }
                    provider = DefaultSession.this.valueProvider;
                }
                server.onPortsRebound(provider.getLimit(), provider.getVersion());
                synchronized (DefaultSession.this) {
                    starting = false;
                    // A stop issued during onPortsRebound leaves the state Stopping; clearing
                    // starting first lets that stop's worker proceed.
                    if (state == SessionState.Starting) {
                        setState(SessionState.Started);
                    }
                }
            }
        }.start();
    }

    @Override
    public void setConfig(Config config) {
        handshake.setLocalId(config);
        sessionHandler.applyConfig(config);
    }

    @Override
    public synchronized SessionState getState() {
        return state;
    }

    @Override
    public ServerState getState2() {
        return server.getState();
    }

    @Override
    public void setListener(StateListener mListener) {
        this.mListener = mListener;
    }


    @Override
    public HandshakeDispatcher getSettings() {
        return handshake;
    }

}
