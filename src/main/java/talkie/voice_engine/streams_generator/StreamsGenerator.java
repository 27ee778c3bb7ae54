/*
 * Serves as a synchronized Java front end to the native recorder and stream generator.
 * `configureRecorder` tries a recorder id and collects a per-recorder error on failure.
 * `configureStreams` derives a raw recorder stream plus an optional 48 kHz encoded stream, reuses
 * unchanged ones, and pushes them to native code through `applyStreams`. `addReceiver` attaches a
 * receiver to whichever current stream a frame refers to. `configState` moves from `NotConfigured`
 * to `Configuring` on the first `configureRecorder`, to `Configured` after `configureStreams`, and
 * back to `NotConfigured` on `reset`.
 */
package talkie.voice_engine.streams_generator;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import session.SessionInfo;

import voice.IpAddressUtils;
import voice.AudioFrame;
import voice.StreamConfig;
import voice.StreamSource;

import audio.AudioConfig;

public class StreamsGenerator
{
    private SessionInfo.ConfigState configState = SessionInfo.ConfigState.NotConfigured;

    private int recorderId = 0;
    private int recorderSetting = 0;
    /**
     * Only `reset` sets this true, and only if the finished round collected no errors;
     * `configureStreams` sets it false again.
     */
    private boolean noRecorderErrors = false;
    /**
     * Keyed by recorder id in insertion order; a later success for the same id removes its entry.
     */
    private final Map<Integer, SessionInfo.RecorderError> recorderErrors = new LinkedHashMap<>();

    private StreamSource recorderConfig;
    private StreamConfig streamConfig;
    private int streamOutputChannels = 0;

    /**
     * A null `config` tears down native streams and clears both fields. Otherwise `recorderConfig`
     * must be non-null, and when there is no encoded stream, id 0, output channels -1 and frame
     * size 0 are sent.
     */
    private void applyStreams(AudioConfig config, StreamSource recorderConfig, StreamConfig streamConfig, boolean playbackEchoCancelation)
    {
        if (config != null)
            jni_StreamsGenerator.configureStreams(
                    config.channelCount,
                    recorderConfig.id,
                    streamConfig != null ? streamConfig.id : 0,
                    streamConfig != null ? config.outputChannels : -1,
                    streamConfig != null ? streamConfig.frameSize : 0,
                    playbackEchoCancelation);
        else
            jni_StreamsGenerator.resetStreams();

        this.streamConfig = streamConfig;
        this.recorderConfig = recorderConfig;

        // The encoded stream is dropped when the native encoder could not be configured
        if (streamConfig != null && !jni_StreamsGenerator.isOpusEncoderConfigured())
            this.streamConfig = null;
    }

    // Only receivers of the currently configured streams are registered
    public synchronized void addReceiver(long receiver, AudioFrame frame)
    {
        int streamType;
        // Matching is by identity against the current objects, so frames that point at a replaced
        // or reset stream are silently ignored. Type 1 is the raw recorder stream and 2 the
        // encoded one.
        if (frame.media instanceof StreamSource && frame.media == recorderConfig)
            streamType = 1;
        else
        if (frame.media instanceof StreamConfig && frame.media == streamConfig)
            streamType = 2;
        else return;

        jni_StreamsGenerator.addReceiver(receiver, IpAddressUtils.toInt(frame.address.getAddress()), frame.sessionId, streamType);
    }

    public synchronized boolean configureRecorder(int recorderId, int recorderSetting)
    {
        // The first call of a round clears old errors; later calls in the same round keep adding
        // errors for each recorder tried.
        if (configState != SessionInfo.ConfigState.Configuring)
        {
            recorderErrors.clear();
            configState = SessionInfo.ConfigState.Configuring;
        }

        boolean success = jni_StreamsGenerator.configureRecorder(recorderId);
        if (success)
        {
            this.recorderId = recorderId;
            this.recorderSetting = recorderSetting;

            recorderErrors.remove(recorderId);
        }
        else
        {
            // On failure no recorder is selected, and the native error details are captured right
            // after the failed call.
            this.recorderId = 0;
            this.recorderSetting = 0;

            SessionInfo.RecorderError recorderError = new SessionInfo.RecorderError(recorderId, jni_StreamsGenerator.getErrorWhileInitializing(), jni_StreamsGenerator.getErrorCodeWhileInitializing());
            recorderErrors.put(recorderId, recorderError);
        }

        return success;
    }

    public synchronized void configureStreams(AudioConfig config, boolean playbackEchoCancelation)
    {
        StreamConfig streamConfig = null;
        if (config.outputChannels > 0)
        {
            // Integer division: 16000 Hz stereo gives 48000/16000×2 = 6, while 44100 Hz mono gives
            // 1×1 = 1.
            int streamBufferSize = 48000 / config.sampleRate * config.channelCount;
            // 960 samples is 20 ms at the fixed 48 kHz output rate.
            int streamFrameSize = 960;

            // A new stream with a fresh id is made only when none exists or the buffer size, frame
            // size or output channel count changed. Otherwise the same object is kept, so
            // receivers still match it by identity in `addReceiver`.
            if (this.streamConfig == null || streamBufferSize != this.streamConfig.bufferSize || streamFrameSize != this.streamConfig.frameSize || config.outputChannels != streamOutputChannels)
            {
                // The id is the low 32 bits of the UUID's upper half.
                int streamID = (int) UUID.randomUUID().getMostSignificantBits();
                streamConfig = new StreamConfig(streamFrameSize, 48000, config.outputChannels);
                streamConfig.id = streamID;
                streamConfig.bufferSize = streamBufferSize;
                streamOutputChannels = config.outputChannels;
            }
            else
                streamConfig = this.streamConfig;
        }

        StreamSource recorderConfig;
        // The recorder stream is rebuilt only when the sample rate or channel count differs.
        if (this.recorderConfig == null || config.sampleRate != this.recorderConfig.sampleRate || config.channelCount != this.recorderConfig.channels) {
            int recorderStreamID = (int) UUID.randomUUID().getMostSignificantBits();
            // Frame size is 20 ms of samples: 16000 Hz gives 320.
            recorderConfig = new StreamSource(config.sampleRate / 50, config.sampleRate, config.channelCount, 0);
            recorderConfig.id = recorderStreamID;
        }
        else
            recorderConfig = this.recorderConfig;

        // After this call, `this.streamConfig` may be null even when an encoded stream was
        // requested.
        applyStreams(config, recorderConfig, streamConfig, playbackEchoCancelation);

        noRecorderErrors = false;
        configState = SessionInfo.ConfigState.Configured;
    }

    /**
     * Only native teardown; the Java fields and `configState` are left as they were.
     */
    public synchronized void destroy()
    {
        jni_StreamsGenerator.destroy();
    }

    public synchronized void reset()
    {
        // Passing nulls selects the native reset path and clears both stream fields, so later
        // `addReceiver` calls match nothing.
        applyStreams(null, null, null, false);

        configState = SessionInfo.ConfigState.NotConfigured;
        noRecorderErrors = recorderErrors.size() == 0;
    }

    public synchronized int getOpusEncoderError()
    {
        return jni_StreamsGenerator.getOpusEncoderError();
    }

    public synchronized StreamConfig getStreamConfig()
    {
        return streamConfig;
    }

    public synchronized StreamSource getRecorderConfig()
    {
        return recorderConfig;
    }

    public synchronized int getRecorderSetting()
    {
        return recorderSetting;
    }

    public synchronized List<SessionInfo.RecorderError> getRecorderErrors()
    {
        // A copy in insertion order, so callers cannot alter the map or race with it.
        return new LinkedList<>(recorderErrors.values());
    }

    public synchronized int getRecorderId()
    {
        return recorderId;
    }

    public synchronized SessionInfo.ConfigState getConfigState()
    {
        return configState;
    }

    public synchronized boolean init()
    {
        return jni_StreamsGenerator.init();
    }

    public synchronized boolean hasNoRecorderErrors()
    {
        return noRecorderErrors;
    }

    public synchronized void releaseRecorder()
    {
        jni_StreamsGenerator.releaseRecorder();
    }

    public synchronized void removeReceiver(long receiver)
    {
        jni_StreamsGenerator.removeReceiver(receiver);
    }

    public synchronized RecordingSessionInitState startRecording()
    {
        return jni_StreamsGenerator.startRecording();
    }

    public synchronized RecordingSessionStatistics stopRecording()
    {
        return jni_StreamsGenerator.stopRecording();
    }
}
