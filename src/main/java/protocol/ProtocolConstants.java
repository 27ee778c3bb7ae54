package protocol;

/**
 * Fixed header fields of the TCP handshake (filetransfer.PacketCodec, codec.PacketCodec): the
 * header byte and the trailing 8-byte token that both ends write and the reader compares.
 */
public final class ProtocolConstants {
    public static final byte headerId = 1;
    public static final long headerToken = 0x7F3A5C1E9B2D4F60L;

    private ProtocolConstants() {
    }
}
