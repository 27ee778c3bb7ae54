package session;

import voice.StreamConfig;
import voice.StreamSource;

/**
 * What the voice engine offers for one recording session: the id peers send to (header) and the
 * streams it records (stream); also the configuration state and recorder errors of StreamsGenerator.
 */
public class SessionInfo {
    public enum ConfigState { NotConfigured, Configuring, Configured }

    public static class RecorderError {
        public final int recorderId;
        public final int error;
        public final int errorCode;

        public RecorderError(int recorderId, int error, int errorCode) {
            this.recorderId = recorderId;
            this.error = error;
            this.errorCode = errorCode;
        }
    }

    public static class Header {
        /** The engine's bound UDP port. */
        public int id;
    }

    public static class Streams {
        public StreamSource source;
        public StreamConfig config;
    }

    public final Header header = new Header();
    public final Streams stream = new Streams();
}
