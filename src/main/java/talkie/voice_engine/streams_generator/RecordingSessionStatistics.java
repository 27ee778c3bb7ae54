/*
 * Holds the statistics native `stopRecording` fills; `getRecordedTimeMs` derives duration from
 * them.
 */
package talkie.voice_engine.streams_generator;

public class RecordingSessionStatistics
{
    public int bufferSize;
    public int sampleRate;

    public int bufferQueueCallbacksNumber;
    public int bufferQueueErrorCodeWhileInitializing;
    public int bufferQueueErrorCode;

    public long recordingDuration;

    public long getRecordedTimeMs()
    {
        // Counts one buffer more than the callbacks, then divides by samples per millisecond. With
        // 49 callbacks, `bufferSize` 960 and `sampleRate` 48000, this gives 50×960/48 = 1000 ms. A
        // `sampleRate` of 0 divides by 0.0 and the cast yields `Long.MAX_VALUE`.
        return (long) ((long) (bufferQueueCallbacksNumber + 1) * (long) bufferSize / (sampleRate / 1000d));
    }
}
