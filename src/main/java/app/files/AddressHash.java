/*
 * Converts between an IPv4 address and a 32-bit int whose high byte holds the first octet. It can
 * also reverse the byte order of such an int.
 */
package app.files;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class AddressHash {
    public static InetAddress toAddress(int hash) {
        byte[] addr = intToBytes(hash);
        try {
            return InetAddress.getByAddress(addr);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private static byte[] intToBytes(int hash) {
        // Each shift pair isolates one byte: the left shift moves the wanted byte to the top, and
        // the arithmetic right shift by 24 brings it to the bottom, where the cast keeps only the
        // low 8 bits; for example, 0x0A000001 gives {10, 0, 0, 1}.
        return new byte[]{
                (byte) (hash >> 24),
                (byte) (hash << 8 >> 24),
                (byte) (hash << 16 >> 24),
                (byte) (hash << 24 >> 24),
        };
    }

    public static int bytesToInt(byte[] addr) {
        // A null or non-4-byte array yields 0, which cannot be told apart from the address
        // 0.0.0.0.
        if (addr == null || addr.length != 4) {
            return 0;
        }
        int hash = (addr[0] & 255) << 8;
        return ((((hash | (addr[1] & 255)) << 8) | (addr[2] & 255)) << 8) | (addr[3] & 255);
    }

    public static int toNetworkOrder(int address) {
        byte[] bytes = intToBytes(address);
        // Reverses the byte order through a byte array, so 0x0A000001 becomes 0x0100000A.
        return bytesToInt(new byte[]{bytes[3], bytes[2], bytes[1], bytes[0]});
    }
}
