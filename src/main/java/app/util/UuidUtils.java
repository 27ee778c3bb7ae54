package app.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/** A UUID as 16 bytes (most significant half first), as EditGroupFragment keeps the group id in its arguments. */
public final class UuidUtils {

    private UuidUtils() {
    }

    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    public static UUID fromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
