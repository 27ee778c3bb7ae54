/*
 * Negotiates an audio stream over a pair of connected data streams. Each side writes a header (an
 * int, which the peer reads as its session id, followed by a bitmask of the codecs it can
 * receive), then a config block for the codec it will send, then a one-byte confirmation. One side
 * must call negotiateSendFirst and the other negotiateReceiveFirst: if both called the same
 * method, both would block reading. The result holds the outgoing session (peer address, peer
 * session id, chosen media) and the config the peer will send. null means the negotiation did not
 * succeed.
 */
package app.session5;

import app.peer.Peer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import voice.AudioFrame;
import voice.CodecType;
import voice.StreamConfig;
import voice.StreamListener;
import voice.StreamSource;

public abstract class Handshake {
    public static HandshakeResult negotiateSendFirst(
            DataInputStream in,
            DataOutputStream out,
            int version,
            boolean allowPcm,
            boolean allowOpus,
            Peer peer,
            StreamSource sourceConfig,
            StreamConfig opusConfig) throws IOException {
        HandshakeResult result = new HandshakeResult();

        // Reading comes first because the receive-first peer writes its header before reading
        // anything.
        int peerSessionId = in.readInt();
        int peerSupportedCodecs = in.readInt();

        writeHeader(out, version, allowPcm, allowOpus);
        // The codec is chosen from what the peer can receive, preferring Opus.
        CodecType codec = chooseCodec(peerSupportedCodecs, sourceConfig, opusConfig);
        writeConfig(out, codec, sourceConfig, opusConfig);
        out.flush();

        // A 0 config byte has already been flushed to tell the peer no codec was chosen, so this
        // side stops without sending a confirmation.
        if (codec == null) {
            return null;
        }

        result.session = new AudioFrame();
        result.session.address = peer.getAddress();
        result.session.sessionId = peerSessionId;
        if (codec == CodecType.RtpPcm) {
            result.session.media = sourceConfig;
        } else {
            result.session.media = opusConfig;
        }

        result.config = readConfig(in);

        if (result.config == null) {
            return null;
        }

        result.config.address = peer.getAddress();

        // readByte is signed; only 1 accepts, and any other value ends the negotiation with null.
        int peerConfirm = in.readByte();
        if (peerConfirm != 1) {
            return null;
        }

        // An unrecognised peer codec is refused with byte 2, and only after the peer has already
        // confirmed.
        if (result.config instanceof UnknownConfig) {
            out.writeByte((byte) 2);
            out.flush();
            return null;
        }

        out.writeByte((byte) 1);
        out.flush();

        return result;
    }

    public static HandshakeResult negotiateReceiveFirst(
            DataInputStream in,
            DataOutputStream out,
            int version,
            boolean allowPcm,
            boolean allowOpus,
            Peer peer,
            StreamSource sourceConfig,
            StreamConfig opusConfig) throws IOException {
        HandshakeResult result = new HandshakeResult();

        writeHeader(out, version, allowPcm, allowOpus);
        out.flush();

        int peerSessionId = in.readInt();
        int peerSupportedCodecs = in.readInt();

        result.config = readConfig(in);

        if (result.config == null) {
            return null;
        }

        result.config.address = peer.getAddress();

        CodecType codec = chooseCodec(peerSupportedCodecs, sourceConfig, opusConfig);
        writeConfig(out, codec, sourceConfig, opusConfig);

        // Flushes before returning so the peer still receives the 0 config byte.
        if (codec == null) {
            out.flush();
            return null;
        }

        result.session = new AudioFrame();
        result.session.address = peer.getAddress();
        result.session.sessionId = peerSessionId;
        if (codec == CodecType.RtpPcm) {
            result.session.media = sourceConfig;
        } else {
            result.session.media = opusConfig;
        }

        // Receive-first sends its own confirmation before reading the peer's, which mirrors
        // send-first.
        if (result.config instanceof UnknownConfig) {
            out.writeByte((byte) 2);
            out.flush();
            return null;
        } else {
            out.writeByte((byte) 1);
            out.flush();
        }

        int peerConfirm = in.readByte();
        if (peerConfirm != 1) {
            return null;
        }

        return result;
    }

    private static CodecType chooseCodec(int supportedCodecs, StreamSource pcmConfig, StreamConfig opusConfig) {
        // The bits match writeHeader: 1 is PCM and 2 is Opus. A mask of 3 with both configs gives
        // Opus, a mask of 1 gives PCM when pcmConfig is non-null, and a mask of 0 gives null.
        boolean peerSupportsPcm = (supportedCodecs & 1) != 0;
        boolean peerSupportsOpus = (supportedCodecs & 2) != 0;

        if (peerSupportsOpus && opusConfig != null) {
            return CodecType.RtpOpus;
        }

        if (peerSupportsPcm && pcmConfig != null) {
            return CodecType.RtpPcm;
        }

        return null;
    }

    private static StreamListener readConfig(DataInputStream in) throws IOException {
        StreamListener listener = null;
        // Codec byte 0 means no codec and gives null. Byte 1 is PCM followed by four ints: sample
        // rate, channels, bits per sample and buffer size. Byte 2 is Opus followed by three ints:
        // sample rate, channels and frame size. Any other byte gives an UnknownConfig and reads
        // nothing further.
        int codec = in.readByte();
        if (codec == 0) {
            return null;
        } else if (codec == 1) {
            int sampleRate = in.readInt();
            int channels = in.readInt();
            int bitsPerSample = in.readInt();
            int bufferSize = in.readInt();
            StreamSource mediaConfig = new StreamSource(bufferSize, sampleRate, channels, bitsPerSample);
            listener = new StreamListener();
            listener.media = mediaConfig;
        } else if (codec == 2) {
            int sampleRate = in.readInt();
            int channels = in.readInt();
            int frameSize = in.readInt();
            StreamConfig opusConfig = new StreamConfig(frameSize, sampleRate, channels);
            listener = new StreamListener();
            listener.media = opusConfig;
        } else {
            listener = new UnknownConfig();
        }
        return listener;
    }

    private static void writeHeader(DataOutputStream out, int magic, boolean canReceivePcm, boolean canReceiveOpus) throws IOException {
        int supportedCodecs = 0;
        if (canReceivePcm) supportedCodecs |= 1;
        if (canReceiveOpus) supportedCodecs |= 2;

        out.writeInt(magic);
        out.writeInt(supportedCodecs);
    }

    private static void writeConfig(DataOutputStream out, CodecType codec, StreamSource pcmConfig, StreamConfig opusConfig) throws IOException {
        if (codec == null) {
            out.writeByte((byte) 0);
        } else if (codec == CodecType.RtpOpus) {
            out.writeByte((byte) 2);
            out.writeInt(opusConfig.sampleRate);
            out.writeInt(opusConfig.channels);
            out.writeInt(opusConfig.frameSize);
        } else if (codec == CodecType.RtpPcm) {
            out.writeByte((byte) 1);
            out.writeInt(pcmConfig.sampleRate);
            out.writeInt(pcmConfig.channels);
            // The peer reads this third int as bits per sample; it is always sent as 0.
            out.writeInt(0);
            out.writeInt(pcmConfig.bufferSize);
        } else {
            out.writeByte((byte) 0);
        }
    }

    public static class HandshakeResult {
        public StreamListener config = null;
        public AudioFrame session = null;
    }

    /**
     * Marks a config whose codec byte was not recognised, so both negotiate methods can refuse it;
     * it carries no media.
     */
    private static class UnknownConfig extends StreamListener {
        public UnknownConfig() { }
    }
}
