/*
 * Record returned by the native add-stream calls, holding player setup values and error codes.
 */
package talkie.voice_engine.streams_listener;

public class PlayingSessionInitState
{
	public int playerBufferSize;
	public int playerSampleRate;
	public int playerState;
	public int playerStateErrorCode;
	public int bufferQueueErrorCode;
	public int settingPlayStateErrorCode;
	public int opusDecoderErrorCode;
}
