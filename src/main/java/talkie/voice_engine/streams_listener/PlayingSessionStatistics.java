/*
 * Record returned by the native removeStream call, with helpers that convert counters to
 * milliseconds.
 */
package talkie.voice_engine.streams_listener;

public class PlayingSessionStatistics
{
	public long playingDuration; 
	
	public long samplesReceived; 
	public int playerSampleRate; 
	
	public int bufferQueueErrorCodeWhileInitializing; 
	public int bufferQueueCallbacksNumber; 
	public int bufferQueueErrorCode;
	
	public int playerBufferSize;
	
	public boolean opusDecoderEnabled;
	
	
	public long getPlayedTimeMs()
	{
		// Counts one buffer more than the callbacks. Example: 9 callbacks of 480 samples at 48000
		// Hz give 10*480/48 = 100 ms.
		return (long) (((this.bufferQueueCallbacksNumber + 1) * (long) this.playerBufferSize) / (((double) this.playerSampleRate) / 1000.0));
	}
	
	
	public long getReceivedTimeMs()
	{
		return (long) (this.samplesReceived / (((double) this.playerSampleRate) / 1000.0));
	}
}
