/*
 * Static native entry points for the stream listener. They are package-private, so only classes in
 * this package can call them, and no instance is needed.
 */
package talkie.voice_engine.streams_listener;

public abstract class jni_StreamsListener
{
	static native boolean init();
	static native void destroy();

	static native boolean bindPort(int boundPort);
	/**
	 * Returns a boolean that StreamsListenerManager.unbindPort does not use.
	 */
	static native boolean unbindPort();

	static native int getBindingState();
	static native int getBindingStateErrorCode();
	static native int getBoundPortNumber();
	
	static native int getPortNumberWhileBinding();
	static native int getErrorCodeWhileSettingSocketTimeout();
	
	static native PlayingSessionInitState addRtpPcmStream(long streamId, int sourceIpAddress, int sourcePort, int bufferSize, int bufferQueueBufferSize, int sampleRate, int channelConfiguration);
	
	/**
	 * The last argument receives the manager's enabled flag, which addStream always sets to false.
	 */
	static native PlayingSessionInitState addRtpOpusStream(long streamId, int sourceIpAddress, int sourcePort, int sampleRate, int decoderOutputChannels, int decoderOutputFrameDurationMilliseconds, int decoderOutputFrameSizeSamples, boolean useStereoPlayback);

	static native PlayingSessionStatistics removeStream(long streamId);

	static native void startListening();
	static native void stopListening();

}
