/*
 * Coordinates an engine's recording and playback with an AudioRouter for one voice session. Slot
 * ids share a single recording that openRoute opens and caches until the last id is released.
 * Playback starts when the first stream is added, and stops with the router reset when the stream
 * count returns to zero. Changing the route or channel config calls reconfigure, which stops and
 * restarts whatever is active with the new settings and re-adds the engine's streams. Public
 * mutators are synchronized on the instance, and a static field keeps the last initialized session
 * so that the next initialize destroys it.
 */
package audio;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import engine.AudioFocusManager;
import session.SessionInfo;
import talkie.voice_engine.streams_generator.RecordingSessionInitState;
import talkie.voice_engine.streams_generator.RecordingSessionStatistics;
import talkie.voice_engine.streams_listener.PlayingSessionInitState;
import talkie.voice_engine.streams_listener.PlayingSessionStatistics;

import voice.AudioFrame;
import voice.AudioRouting;
import voice.StreamListener;

public class VoiceSession implements AudioSessionController {
	
    private final AudioFocusManager engine;
    private final AudioRouter audioRouter;
    /**
     * This value and enabled are passed to the engine's configureRecording and startPlayback, and
     * setChannelConfig replaces both together.
     */
    private int mode = 3;
    private boolean enabled = true;
    /**
     * Only BluetoothHeadset turns on the Bluetooth flag given to the engine; the same value is
     * also passed to AudioRouter.setRoute.
     */
    private AudioRouting.AudioRoute route = AudioRouting.AudioRoute.Default;
    /**
     * Last session whose initialize succeeded; a later initialize on any session destroys it
     * first.
     */
    private static VoiceSession instance = null;

    /**
     * Raw set of boxed slot ids that keep the recording open; duplicates collapse, so acquiring id
     * 4 twice needs only one release of 4.
     */
    private final Set slots = new HashSet<>();
    private boolean initialized;
    private boolean routeOpen;

    /**
     * Valid only while routeOpen is true; acquireSlot and peekSlot hand the same object to every
     * caller.
     */
    private Slot cachedSlot;
    /**
     * Number of added playback streams; playback runs while this is above zero.
     */
    private int streamCount = 0;

    /** False when libVoiceEngine could not be loaded; CallFactory then takes the engine stand-in. */
    public static final boolean nativeEngineLoaded;

    static {
        // Runs once when the class initializes.
        boolean loaded;
        try {
            System.loadLibrary("VoiceEngine");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        nativeEngineLoaded = loaded;
    }

    public VoiceSession(
        AudioFocusManager engine, AudioRouter audioRouter)
    {
        this.engine = engine;
        this.audioRouter = audioRouter;
    }
    
    /**
     * On failure, routeOpen and cachedSlot are left untouched. withReconfigure also starts
     * recording, as acquireSlot and reconfigure (which stopped it) need.
     */
    private Slot openRoute(boolean withReconfigure) {
        boolean useBluetooth = route == AudioRouting.AudioRoute.BluetoothHeadset;
        
        if (!this.engine.configureRecording(this.mode, useBluetooth, this.enabled, false)) {
            return null;
        }
        
        if (withReconfigure) {
            if (!this.engine.startRecording(0)) {
                return null;
            }
        }
        
        
        // The slot is built only after configuration, and the optional start, succeed, using the
        // header id, stream source and stream config from the engine's current session info.
        SessionInfo info = engine.getSessionInfo();
        
        Slot slot = new Slot();
        slot.id = info.header.id;
        slot.stream = info.stream.source;
        slot.options = info.stream.config;
        
        this.cachedSlot = slot;
        this.routeOpen = true;
        
        return slot;
    }
    
    /**
     * Restarts active playback and recording so that new route, mode and enabled values take
     * effect; an idle engine only has its stream list read.
     */
    private void reconfigure() {
        boolean useBluetooth = route == AudioRouting.AudioRoute.BluetoothHeadset;
        // The stream list is read before playback stops so that the same streams can be re-added
        // after the restart.
        List list = this.engine.getStreams();
        
        // Playback is torn down and the router reset before recording is reopened.
        if (this.streamCount > 0) {
            this.engine.stopPlayback(false, false);
            this.audioRouter.reset();
        }
        
        // Recording is reopened only while some slot id holds it; openRoute(true) configures and
        // starts it again and replaces cachedSlot on success.
        if (this.slots.size() > 0) {
            this.engine.stopRecording();
            this.routeOpen = false;
            
            Slot slot = openRoute(true);
            if (slot == null && this.streamCount == 0) {
                // A failed reopen leaves routeOpen false; stopped playback is still restarted below.
                return;
            }
        }
        
        
        // Mirrors the first-stream path of addStream, then re-adds every stream captured above by
        // id, frame and listener.
        if (this.streamCount > 0) {
            audioRouter.setRoute(route);
            this.engine.startPlayback(false, this.mode, useBluetooth, true);
            
            for(AudioFocusManager.PendingSession session: (List<AudioFocusManager.PendingSession>)list) {
                this.engine.addStream(session.streamId, session.frame, session.listener);
            }
        }
    }

    @Override
    public synchronized void setRoute(AudioRouting.AudioRoute audioRoute) {
        // The route is stored before reconfigure runs, because reconfigure reads it for both the
        // Bluetooth flag and the router.
        this.route = audioRoute;
        
        reconfigure();
    }

    @Override
    public AudioRouting.AudioRoute getRoute() {
        return this.route;
    }

    @Override
    public synchronized void initialize() {
        // preinitialize runs before the previous session is torn down; if instance is this same
        // object, its own engine is destroyed here.
        this.engine.preinitialize();
        
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        
        // The flag stays false, and instance stays null, if engine initialization fails below.
        this.initialized = false;
        
        // Every callback is empty, so engine statistics and init states are ignored.
        AudioFocusManager.StreamEventListener listener = new AudioFocusManager.StreamEventListener() {
		    @Override
		    public void onRecordingStatistics(RecordingSessionStatistics recordingSessionStatistics) {
		    }
		    
		    @Override
		    public void onPlayingSessionInit(int i, int i2, PlayingSessionInitState playingSessionInitState) {
		    }
		    
		    @Override
		    public void onPlayingStatistics(PlayingSessionStatistics playingSessionStatistics) {
		    }
		    
		    @Override
		    public void onRecordingSessionInit(int i, int i2, RecordingSessionInitState recordingSessionInitState) {
		    }
		};
        
        if (!this.engine.initialize(listener)) {
            return;
        }
        
        this.initialized = true;
        instance = this;
    }

    @Override
    public synchronized void updateStream(long j, AudioFrame sound, StreamListener streamListener) {
    }

    @Override
    public synchronized void destroy() {
        // A second destroy, or a destroy after a failed initialize, does nothing.
        if (!this.initialized) {
            return;
        }
        
        this.engine.destroy();
        this.initialized = false;
    }

    @Override
    public synchronized AudioSessionController.Slot acquireSlot(int slotId)
    {
        // Any later id joins the recording that is already open without touching the engine.
        if (this.routeOpen) {
            this.slots.add(slotId);
            return this.cachedSlot;
        }
        
        
        Slot slot = openRoute(true);
        // On failure the id is not recorded, and the caller gets an empty Slot with id 0 and null
        // stream and options instead of null.
        if (slot == null) {
            return new Slot();
        }
        
        this.slots.add(slotId);
        
        return slot;
    }
    
    @Override
    public synchronized void releaseSlot(int slotId)
    {
        // Unknown ids return early, so they cannot stop a recording that other ids still hold.
        boolean detached = this.slots.remove(slotId);
        if (!detached) {
            return;
        }
        
        // Example: acquire 1, acquire 2, release 1 keeps recording; release 2 empties the set,
        // stops and releases recording and closes the route.
        if (this.slots.size() == 0) {
            this.engine.stopRecording();
            this.engine.releaseRecording();
            
            this.routeOpen = false;
        }
        
    }

    @Override
    public synchronized boolean addStream(long j, AudioFrame sound, StreamListener streamListener)
    {
        // The first stream sets the router and starts playback; later streams are only added to
        // the running playback.
        if (this.streamCount == 0) {
            audioRouter.setRoute(this.route);
            boolean useBluetooth = this.route == AudioRouting.AudioRoute.BluetoothHeadset;
            this.engine.startPlayback(false, this.mode, useBluetooth, true);
        }
        
        this.engine.addStream(j, sound, streamListener);
        streamCount++;
        
        return true;
    }

    @Override
    public synchronized Slot peekSlot(int slotId) {
        // The id is not checked; any caller sees the shared slot while the route is open, and null
        // otherwise.
        if (this.routeOpen) {
            return this.cachedSlot;
        }
        
        return null;
    }

    @Override
    public synchronized void setChannelConfig(int i, boolean z) {
        // The new values take effect at once through reconfigure, for both recording and playback
        // if they are active.
        this.mode = i;
        this.enabled = z;
        
        reconfigure();
    }
    
    @Override
    public synchronized boolean detachSlot(int slotId) {
        // The same number serves as a stream id for the engine and as a slot id for the recording
        // set.
        this.engine.removeStream(slotId);
        streamCount--;
        
        this.slots.remove(slotId);
        // The last stream stops playback and resets the router to normal mode.
        if (this.streamCount == 0) {
            this.engine.stopPlayback(false, false);
            this.audioRouter.reset();
        }
        
        
        if (this.slots.size() == 0) {
            this.engine.stopRecording();
            this.engine.releaseRecording();
            
            this.routeOpen = false;
        }
        
        return true;
    }
}
