/*
 * Native entry points used by `StreamsGenerator`, which serializes every call to them.
 */
package talkie.voice_engine.streams_generator;

public abstract class jni_StreamsGenerator
{
    static native boolean init();
    static native boolean destroy();

    static native boolean configureRecorder(int recorderId);
    static native RecordingSessionInitState startRecording();
    static native void releaseRecorder();

    /**
     * When no encoded stream is configured, the caller passes `streamId` 0, `outputChannels` -1
     * and `frameSize` 0.
     */
    static native boolean configureStreams(int channelCount, int recorderStreamId, int streamId, int outputChannels, int frameSize, boolean playbackAecEnabled);
    static native boolean isOpusEncoderConfigured();
    static native void resetStreams();

    /**
     * `address` gets the IPv4 address packed by `IpAddressUtils.toInt`; `size` gets the frame's
     * `sessionId`; `targetStream` is 1 for the raw stream or 2 for the encoded one.
     */
    static native void addReceiver(long receiver, int address, int size, int targetStream);
    static native void removeReceiver(long receiver);

    static native RecordingSessionStatistics stopRecording();

    static native int getErrorCodeWhileInitializing();
    /**
     * Both are read right after a failed `configureRecorder` to build a `RecorderError`.
     */
    static native int getErrorWhileInitializing();

    static native int getOpusEncoderError();
}
