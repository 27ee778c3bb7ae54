/*
 * Field holder filled by PacketCodec.readStatusPacket from one 18-byte frame.
 */
package filetransfer;

// Статус пакет
public class StatusPacket {
    public byte kind;
    public byte role;
    public byte flags;
    public byte status;
    public long timestamp;
}
