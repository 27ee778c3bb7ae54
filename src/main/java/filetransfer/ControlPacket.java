/*
 * Plain field holder that PacketCodec.readControlPacket fills from one 16-byte frame.
 */
package filetransfer;

public class ControlPacket {
    public byte kind;
    public byte role;
    public byte status;
    public byte flags;
    public long timestamp;
}
