package engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import audio.AudioConfig;
import audio2.RateConfig;
import audio2.RateSelector;
import codec.RateTables;
import session.SessionInfo;
import talkie.voice_engine.engine_resources.EngineResources;
import talkie.voice_engine.streams_generator.RecordingSessionInitState;
import talkie.voice_engine.streams_generator.RecordingSessionStatistics;
import talkie.voice_engine.streams_generator.StreamsGenerator;
import talkie.voice_engine.streams_listener.PlayingSessionInitState;
import talkie.voice_engine.streams_listener.PlayingSessionStatistics;
import talkie.voice_engine.streams_listener.StreamsListenerManager;
import voice.AudioFrame;
import voice.StreamListener;

/**
 * The voice engine as VoiceSession drives it: engine resources, the recorder with its streams
 * (StreamsGenerator) and the UDP player (StreamsListenerManager) on one bound port. Each stream
 * id pairs a receiver of our recording with a stream we play.
 */
public class AudioFocusManager {
    public interface StreamEventListener {
        void onRecordingSessionInit(int recorderId, int recorderSetting, RecordingSessionInitState state);
        void onRecordingStatistics(RecordingSessionStatistics statistics);
        void onPlayingSessionInit(int streamId, int codecId, PlayingSessionInitState state);
        void onPlayingStatistics(PlayingSessionStatistics statistics);
    }

    public static class PendingSession {
        public final long streamId;
        public final AudioFrame frame;
        public final StreamListener listener;

        PendingSession(long streamId, AudioFrame frame, StreamListener listener) {
            this.streamId = streamId;
            this.frame = frame;
            this.listener = listener;
        }
    }

    protected final Context context;
    protected final Map<Long, PendingSession> streams = new LinkedHashMap<>();
    protected StreamEventListener listener;
    private final EngineResources resources = new EngineResources();
    private final StreamsGenerator generator = new StreamsGenerator();
    private final RateTables rates = new RateTables();
    private final StreamsListenerManager player = new StreamsListenerManager(rates);

    public AudioFocusManager(Context context) {
        this.context = context;
    }

    public void preinitialize() {
        EngineResources.preinitialize();
    }

    public synchronized boolean initialize(StreamEventListener listener) {
        this.listener = listener;
        if (!resources.init() || !generator.init() || !player.init())
            return false;
        // Port 0: the system picks the port, which peers learn from the handshake header.
        return player.bindPort(0);
    }

    public synchronized void destroy() {
        player.unbindPort();
        player.destroy();
        generator.destroy();
        resources.destroy();
        streams.clear();
    }

    /**
     * quality is 0 (veryLow) to 4 (veryHigh); a Bluetooth headset takes narrowband rates only.
     */
    public synchronized boolean configureRecording(int quality, boolean bluetooth, boolean noiseReduction, boolean echoCancelation) {
        RateConfig rate = new RateSelector(rates).select(quality, bluetooth, false);
        if (rate == null || !generator.configureRecorder(bluetooth ? 1 : 0, noiseReduction ? 1 : 0))
            return false;
        generator.configureStreams(new AudioConfig(rate.sampleRate, 1, 1), echoCancelation);
        return true;
    }

    public synchronized boolean startRecording(int recorderId) {
        RecordingSessionInitState state = generator.startRecording();
        if (listener != null)
            listener.onRecordingSessionInit(generator.getRecorderId(), generator.getRecorderSetting(), state);
        return state != null && state.bufferQueueErrorCode == 0 && state.recordingStateErrorCode == 0;
    }

    public synchronized void stopRecording() {
        RecordingSessionStatistics statistics = generator.stopRecording();
        if (listener != null && statistics != null)
            listener.onRecordingStatistics(statistics);
    }

    public synchronized void releaseRecording() {
        generator.releaseRecorder();
        generator.reset();
    }

    public synchronized SessionInfo getSessionInfo() {
        SessionInfo info = new SessionInfo();
        info.header.id = player.getBindingStatus().boundPortNumber;
        info.stream.source = generator.getRecorderConfig();
        info.stream.config = generator.getStreamConfig();
        return info;
    }

    public synchronized void startPlayback(boolean stereo, int quality, boolean bluetooth, boolean opusEnabled) {
        player.setConfig(new RateSelector(rates).select(quality, bluetooth, false), opusEnabled);
        player.startListening();
    }

    public synchronized void stopPlayback(boolean keepStreams, boolean flush) {
        player.stopListening();
    }

    /**
     * The peer sends from the port it named in its handshake header, the port we send to.
     */
    public synchronized void addStream(long streamId, AudioFrame frame, StreamListener source) {
        if (source.media != null)
            source.media.sourcePort = frame.sessionId;
        generator.addReceiver(streamId, frame);
        PlayingSessionInitState state = player.addStream(streamId, source);
        if (listener != null && state != null)
            listener.onPlayingSessionInit((int) streamId, frame.sessionId, state);
        streams.put(streamId, new PendingSession(streamId, frame, source));
    }

    public synchronized PlayingSessionStatistics removeStream(long streamId) {
        streams.remove(streamId);
        generator.removeReceiver(streamId);
        PlayingSessionStatistics statistics = player.removeStream(streamId);
        if (listener != null && statistics != null)
            listener.onPlayingStatistics(statistics);
        return statistics;
    }

    /** A copy, taken so the same streams can be added again after playback restarts. */
    public synchronized List<PendingSession> getStreams() {
        return new ArrayList<>(streams.values());
    }
}
