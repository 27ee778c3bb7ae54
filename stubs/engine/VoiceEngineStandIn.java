package engine;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import session.SessionInfo;
import talkie.voice_engine.streams_listener.PlayingSessionStatistics;
import voice.AudioFrame;
import voice.StreamListener;
import voice.StreamSource;

/**
 * Stand-in for the native voice engine (libVoiceEngine), used when the library cannot be loaded.
 * It has no microphone or speaker: while recording it sends 20 ms frames of silence (16 kHz mono
 * PCM) over UDP to every receiver, and while playing it counts the samples that arrive from each
 * stream's peer. No Opus.
 */
public class VoiceEngineStandIn extends AudioFocusManager {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 320;

    private DatagramSocket socket;
    private StreamSource source;
    private Thread recorder;
    private Thread player;
    private final Map<Long, Long> received = new HashMap<>();

    public VoiceEngineStandIn(Context context) {
        super(context);
    }

    @Override
    public void preinitialize() {
    }

    @Override
    public synchronized boolean initialize(StreamEventListener listener) {
        this.listener = listener;
        try {
            socket = new DatagramSocket(0);
            socket.setSoTimeout(50);
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    @Override
    public synchronized void destroy() {
        recorder = null;
        player = null;
        if (socket != null)
            socket.close();
        streams.clear();
    }

    @Override
    public synchronized boolean configureRecording(int quality, boolean bluetooth, boolean noiseReduction, boolean echoCancelation) {
        source = new StreamSource(FRAME_SAMPLES, SAMPLE_RATE, 1, 0);
        return true;
    }

    @Override
    public synchronized boolean startRecording(int recorderId) {
        recorder = new Thread(this::record);
        recorder.start();
        return true;
    }

    private void record() {
        byte[] silence = new byte[FRAME_SAMPLES * 2];
        while (Thread.currentThread() == recorder) {
            synchronized (this) {
                for (PendingSession session : streams.values()) {
                    try {
                        socket.send(new DatagramPacket(silence, silence.length, session.frame.address, session.frame.sessionId));
                    } catch (IOException ignored) {
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public synchronized void stopRecording() {
        recorder = null;
    }

    @Override
    public synchronized void releaseRecording() {
        source = null;
    }

    @Override
    public synchronized SessionInfo getSessionInfo() {
        SessionInfo info = new SessionInfo();
        info.header.id = socket.getLocalPort();
        info.stream.source = source;
        return info;
    }

    @Override
    public synchronized void startPlayback(boolean stereo, int quality, boolean bluetooth, boolean opusEnabled) {
        player = new Thread(this::play);
        player.start();
    }

    private void play() {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        while (Thread.currentThread() == player) {
            try {
                socket.receive(packet);
            } catch (IOException e) {
                continue;
            }
            synchronized (this) {
                for (PendingSession session : streams.values()) {
                    StreamListener from = session.listener;
                    if (from.address.equals(packet.getAddress()) && from.media.sourcePort == packet.getPort())
                        received.merge(session.streamId, (long) packet.getLength() / 2, Long::sum);
                }
            }
        }
    }

    @Override
    public synchronized void stopPlayback(boolean keepStreams, boolean flush) {
        player = null;
    }

    @Override
    public synchronized void addStream(long streamId, AudioFrame frame, StreamListener source) {
        source.media.sourcePort = frame.sessionId;
        streams.put(streamId, new PendingSession(streamId, frame, source));
    }

    @Override
    public synchronized PlayingSessionStatistics removeStream(long streamId) {
        PendingSession session = streams.remove(streamId);
        PlayingSessionStatistics statistics = new PlayingSessionStatistics();
        Long samples = received.remove(streamId);
        statistics.samplesReceived = samples != null ? samples : 0;
        statistics.playerSampleRate = session != null ? session.listener.media.sampleRate : SAMPLE_RATE;
        if (listener != null)
            listener.onPlayingStatistics(statistics);
        return statistics;
    }
}
