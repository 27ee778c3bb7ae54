/*
 * Field holder filled by PacketCodec.readInfoPacket; index starts at -1.
 */
package filetransfer;

public class InfoPacket {
    public int index = -1;
    public int count;
    public String name;
    public int limit;
    public long time;
}
