/*
 * Wraps the static native stream listener: it binds and unbinds a port, adds and removes
 * per-source RTP streams, and starts or stops listening. Every public method except the
 * constructor is synchronized, so native calls made through one manager are serialized. setConfig
 * supplies the Opus frame settings and a flag, and addStream picks the PCM or Opus native call
 * from the type of the source's media endpoint. After each bind or unbind, the native binding
 * state is read back into a snapshot that getBindingStatus returns.
 */
package talkie.voice_engine.streams_listener;

import codec.RateTables;

import engine.BindingStatus;
import audio2.RateConfig;

import voice.IpAddressUtils;
import voice.StreamConfig;
import voice.StreamEndpoint;
import voice.StreamListener;
import voice.StreamSource;

public class StreamsListenerManager
{
	private final RateTables converter;
	private RateConfig config;
	private boolean opusEnabled;
	/**
	 * Starts as an empty BindingStatus and is replaced only by bindPort and unbindPort.
	 */
	private BindingStatus bindingStatus;


	private class StreamRequest
	{
		final long streamId;
		final StreamListener source;
		int codecId;
		PlayingSessionInitState initState;

		StreamRequest(long id, StreamListener src)
		{
			streamId = id;
			source = src;
		}
	}

	public synchronized BindingStatus getBindingStatus()
	{
		return bindingStatus;
	}


	/**
	 * Copies each native binding value into a fresh object, so each bind or unbind produces a new
	 * snapshot.
	 */
	private BindingStatus readBindingStatus()
	{
		final BindingStatus status = new BindingStatus();

		status.bindingState = jni_StreamsListener.getBindingState();
		status.bindingStateErrorCode = jni_StreamsListener.getBindingStateErrorCode();
		status.boundPortNumber = jni_StreamsListener.getBoundPortNumber();
		status.portNumberWhileBinding = jni_StreamsListener.getPortNumberWhileBinding();
		status.errorCodeWhileSettingSocketTimeout = jni_StreamsListener.getErrorCodeWhileSettingSocketTimeout();

		return (status);
	}


	public StreamsListenerManager(RateTables converter)
	{
		this.converter = converter;
		this.bindingStatus = new BindingStatus();
	}


	public synchronized void setConfig(RateConfig conf, boolean enabled)
	{
		this.config = conf;
		this.opusEnabled = enabled;
	}


	private PlayingSessionInitState addOpusStream(StreamRequest request, StreamConfig streamConfig, boolean enabled)
	{
		// Without a config from setConfig, no native call is made, null is returned and the
		// request is left untouched.
		if (config == null)
			return null;

		int ip = IpAddressUtils.toInt(request.source.address.getAddress());
		PlayingSessionInitState result = jni_StreamsListener.addRtpOpusStream(request.streamId, ip, streamConfig.sourcePort, streamConfig.sampleRate, streamConfig.channels, config.frameDurationMilliseconds, config.frameSizeSamples, enabled);

		// For Opus streams, codecId records the frame duration.
		request.codecId = config.frameDurationMilliseconds;
		request.initState = result;

		return (result);
	}


	private PlayingSessionInitState addPcmStream(StreamRequest request, StreamSource streamSource)
	{
		PlayingSessionInitState result = null;

		// The buffer-queue size comes from the converter. A value of zero or less skips the native
		// call, and the method then returns null.
		int codecId = converter.getBufferQueueBufferSize(streamSource.sampleRate, opusEnabled);

		if (codecId > 0)
		{
			int ip = IpAddressUtils.toInt(request.source.address.getAddress());
			result = jni_StreamsListener.addRtpPcmStream(request.streamId, ip, streamSource.sourcePort, streamSource.bufferSize, codecId, streamSource.sampleRate, streamSource.channels);
		}

		// The request fields are set even when no stream was added; for PCM, codecId receives the
		// source port.
		request.codecId = streamSource.sourcePort;
		request.initState = result;

		return (result);
	}


	public synchronized PlayingSessionInitState addStream(long server, StreamListener source)
	{
		PlayingSessionInitState result = null;
		StreamRequest request = new StreamRequest(server, source);
		StreamEndpoint config = source.media;
		
		// StreamSource is tested first, and a media endpoint of neither type returns null. The
		// Opus path always passes false as the stereo flag.
		if (config instanceof StreamSource)
			result = addPcmStream(request, (StreamSource) config);
		else if (config instanceof StreamConfig)
			result = addOpusStream(request, (StreamConfig) config, false);

		return (result);
	}


	public synchronized PlayingSessionStatistics removeStream(long streamId)
	{
		return (jni_StreamsListener.removeStream(streamId));
	}


	public synchronized boolean bindPort(int portNumber)
	{
		boolean result = jni_StreamsListener.bindPort(portNumber);
		// The snapshot is refreshed whether or not binding succeeded, so getBindingStatus can
		// report the native error codes.
		bindingStatus = readBindingStatus();

		return (result);
	}


	public synchronized void unbindPort()
	{
		jni_StreamsListener.unbindPort();
		bindingStatus = readBindingStatus();
	}


	public synchronized boolean init()
	{
		return (jni_StreamsListener.init());
	}


	public synchronized void startListening()
	{
		jni_StreamsListener.startListening();
	}


	public synchronized void stopListening()
	{
		jni_StreamsListener.stopListening();
	}


	public synchronized void destroy()
	{
		jni_StreamsListener.destroy();
	}
}
