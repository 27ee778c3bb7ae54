/*
 * Holds the two error codes that native `startRecording` fills and
 * `StreamsGenerator.startRecording` hands back.
 */
package talkie.voice_engine.streams_generator;

public class RecordingSessionInitState
{
    public int bufferQueueErrorCode;
    public int recordingStateErrorCode;
}
