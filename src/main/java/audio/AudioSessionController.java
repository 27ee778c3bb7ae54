/*
 * Contract for a voice session: choosing and reading the audio route, an initialize/destroy
 * lifecycle, numbered slots that share one recording Slot, and playback streams added, updated or
 * detached by number; VoiceSession implements it.
 */
package audio;

import voice.AudioFrame;
import voice.AudioRouting;
import voice.StreamConfig;
import voice.StreamListener;
import voice.StreamSource;

public interface AudioSessionController {
    class Slot {
        public int id;
        public StreamSource stream;
        public StreamConfig options;
    }

    void setRoute(AudioRouting.AudioRoute audioRoute);

    AudioRouting.AudioRoute getRoute();

    void initialize();

    void updateStream(long num, AudioFrame audioFrame, StreamListener streamListener);

    void destroy();

    Slot acquireSlot(int i);

    void releaseSlot(int i);

    boolean addStream(long j, AudioFrame audioFrame, StreamListener streamListener);

    Slot peekSlot(int i);

    void setChannelConfig(int i, boolean z);

    boolean detachSlot(int now);
}
