/*
 * Static helpers that write and read fixed-layout frames through DataOutputStream and
 * DataInputStream, so every multi-byte value is big-endian. Each writer flushes after its frame,
 * and each reader fills a fresh holder. Any IOException, including end of stream, is recorded to
 * Crashlytics and becomes false or null instead of propagating. The 16-byte command frame, the
 * 18-byte control frame and the info frame match readControlPacket, readStatusPacket and
 * readInfoPacket byte for byte.
 */
package filetransfer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import protocol.ProtocolConstants;

/**
 * Чтение и запись пакетов протокола
 */
public abstract class PacketCodec {
    /**
     * Запись короткого пакета с кодом 2
     *
     * @param stream Поток для записи
     */
    public static void writePing(DataOutputStream stream) {
        try {
            // Only two bytes go out and failures are swallowed, so a caller cannot tell whether
            // this frame was sent.
            stream.writeShort(2);
            stream.flush();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Отправка команды
     *
     * @param stream  Поток для записи
     * @param command Команда
     */
    public static boolean writeCommand(DataOutputStream stream, byte command) {
        try {
            // Layout is three zero bytes, the header id, the command, then 3, 0, 1 and the 8-byte
            // token: 16 bytes in all. readControlPacket returns the command as role, 3 as flags
            // and 1 as status.
            stream.writeByte(0);
            stream.writeByte(0);
            stream.writeByte(0);

            stream.writeByte(ProtocolConstants.headerId);

            stream.writeByte(command);

            stream.writeByte(3);
            stream.writeByte(0);

            stream.writeByte(1);

            stream.writeLong(ProtocolConstants.headerToken);
            stream.flush();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }


    /**
     * Отправка информационного пакета; строка обрезается до 60 символов
     *
     * @param stream Поток
     */
    public static boolean writeInfoPacket(DataOutputStream stream, int mtu, int version, int fileCount, long fileSize, String path) {
        try {
            stream.writeInt(mtu);
            stream.writeInt(version);
            stream.writeInt(fileCount);

            stream.writeLong(fileSize);

            // Truncation counts UTF-16 chars, so a 75-char path keeps its first 60. writeUTF then
            // writes a 2-byte length before the modified UTF-8 bytes.
            if (path.length() > 60) path = path.substring(0, 60);

            stream.writeUTF(path);
            stream.flush();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Чтение пакета статуса
     *
     * @param stream Поток для чтения
     * @return Пакет статуса или null
     */
    public static StatusPacket readStatusPacket(DataInputStream stream) {
        StatusPacket statusPacket = new StatusPacket();

        try {
            // A wrong leading short returns null after consuming those two bytes, leaving the rest
            // of the frame in the stream.
            if (stream.readShort() != 1) return null;

            stream.readByte();
            stream.readByte();
            stream.readByte();

            // On a writeControlPacket frame, kind receives the header id. With a non-zero kind,
            // the written status lands in role, 3 in flags and 1 in status.
            statusPacket.kind = stream.readByte();
            statusPacket.role = stream.readByte();
            statusPacket.flags = stream.readByte();
            stream.readByte();
            statusPacket.status = stream.readByte();

            statusPacket.timestamp = stream.readLong();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        return statusPacket;
    }


    /**
     * Чтение информационного пакета
     *
     * @param stream Входящий поток
     * @return Пакет или null
     */
    public static InfoPacket readInfoPacket(DataInputStream stream) {
        InfoPacket dataPacket = new InfoPacket();

        try {
            // Field order matches writeInfoPacket: mtu, version and file count arrive as index,
            // count and limit, the file size as time and the path as name.
            dataPacket.index = stream.readInt();
            dataPacket.count = stream.readInt();
            dataPacket.limit = stream.readInt();
            dataPacket.time = stream.readLong();
            dataPacket.name = stream.readUTF();

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }


        return dataPacket;
    }


    public static ControlPacket readControlPacket(DataInputStream stream) {
        ControlPacket packet = new ControlPacket();

        try {
            // Only the first byte is checked against zero, and a mismatch leaves the remaining 15
            // bytes of the frame unread.
            if (stream.readByte() != 0) return null;
            stream.readByte();
            stream.readByte();

            packet.kind = stream.readByte();

            packet.role = stream.readByte();
            packet.flags = stream.readByte();
            stream.readByte();
            packet.status = stream.readByte();

            packet.timestamp = stream.readLong();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        return packet;
    }

    public static boolean writeControlPacket(DataOutputStream stream, byte kind, byte status) {
        try {
            stream.writeShort(1);

            stream.writeByte(0);
            stream.writeByte(0);
            stream.writeByte(0);
            stream.writeByte(ProtocolConstants.headerId);

            // Kind 0 writes 0, 0, 0, 1 into the next four bytes and ignores status. Any other kind
            // writes status, 3, 0, 1.
            if (kind == 0) {
                stream.writeByte(0);

                stream.writeByte(0);
                stream.writeByte(0);
                stream.writeByte(1);
            } else {
                stream.writeByte(status);

                stream.writeByte(3);

                stream.writeByte(0);
                stream.writeByte(1);
            }

            stream.writeLong(ProtocolConstants.headerToken);
            stream.flush();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }
}
