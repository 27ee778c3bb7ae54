package voice;

/**
 * IPv4 addresses as the voice engine takes them.
 */
public abstract class IpAddressUtils {
    /** Big-endian: 127.0.0.1 gives 0x7f000001. */
    public static int toInt(byte[] address) {
        return ((address[0] & 0xff) << 24) | ((address[1] & 0xff) << 16) | ((address[2] & 0xff) << 8) | (address[3] & 0xff);
    }
}
