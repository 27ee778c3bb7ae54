/*
 * Converts stream headers and session records to and from big-endian bytes using java.io data
 * streams and ByteBuffer. A record is three ints, a long and a length-prefixed modified UTF-8
 * label. putRecord writes that layout into a ByteBuffer, using encodeString for the label, and
 * readRecord reads it back. A header is a fixed 16-byte block that starts with a zero byte. I/O
 * failures are caught and recorded to Crashlytics, and failed reads, encodes and writes come back
 * as null or false instead of exceptions.
 */
package codec;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import protocol.ProtocolConstants;

/**
 * Binary encoding of stream headers and session records
 * (DataInputStream / DataOutputStream / ByteBuffer).
 */
public abstract class PacketCodec {
    /**
     * writeUTF emits a 2-byte length followed by the modified UTF-8 bytes, so "abc" becomes 5
     * bytes; a string that encodes to more than 65535 bytes fails and returns null.
     */
    public static byte[] encodeString(String arg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(arg);
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return null;
        }
        
        // The bytes are copied out before close, so a failing close is only logged and the data is
        // still returned.
        byte[] data = baos.toByteArray();
        try {
            dos.close();
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        
        return data;
    }
    
    
    public static class SessionRecord {
        public int streamId;
        public int sampleRate;
        public int channelCount;
        public long startTime;
        public String label;
    }
    
    
    /**
     * Reads fields in the order putRecord writes them; a short stream raises EOFException, which
     * is an IOException, so truncated input yields null.
     */
    public static SessionRecord readRecord(DataInputStream inboundStream) {
        try {
            SessionRecord record = new SessionRecord();
            record.streamId = inboundStream.readInt();
            record.sampleRate = inboundStream.readInt();
            record.channelCount = inboundStream.readInt();
            record.startTime = inboundStream.readLong();
            record.label = inboundStream.readUTF();
            return record;
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return null;
        }
    }
    
    
    public static class ByteHeader {
        public byte type;
        public byte flags;
        public byte mode;
        public byte index;
        public long timestamp;
    }
    
    
    // Заголовок: нулевой первый байт, затем однобайтовые поля (часть из них
    // пропускается) и 8-байтная метка времени
    public static ByteHeader readHeader(DataInputStream inboundStream) {
        try {
            // Any first byte other than zero is rejected before further bytes are read, which
            // leaves the stream one byte past the marker.
            byte marker = inboundStream.readByte();
            if (marker != 0x00) {
                return null;
            }
            
            ByteHeader header = new ByteHeader();
            // пропускаем
            inboundStream.readByte();
            inboundStream.readByte();
            header.type = inboundStream.readByte();
            header.flags = inboundStream.readByte();
            header.mode = inboundStream.readByte();
            // пропускаем
            inboundStream.readByte();
            header.index = inboundStream.readByte();
            
            // The header totals 16 bytes: eight single bytes and this 8-byte long.
            header.timestamp = inboundStream.readLong();
            return header;
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return null;
        }
    }
    
    /**
     * Emits 16 bytes beginning with zero, the same size readHeader consumes; the fixed values come
     * from ProtocolConstants, and the type argument is written as the fifth byte.
     */
    public static boolean writeHeader(DataOutputStream outboundStream, byte type) {
        try {
            outboundStream.writeByte(0x00);
            outboundStream.writeByte(0x00);
            outboundStream.writeByte(0x00);
            outboundStream.writeByte(ProtocolConstants.headerId);
            
            outboundStream.writeByte(type);
            
            outboundStream.writeByte(3);
            
            outboundStream.writeByte(0);
            outboundStream.writeByte(1);
            outboundStream.writeLong(ProtocolConstants.headerToken);
            
            return true;
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return false;
        }
    }
    
    /**
     * The fixed part is 20 bytes (three ints and a long), followed by 2 length bytes and the
     * label's encoding; at most 60 characters of up to 3 bytes each means at most 202 bytes are
     * needed.
     */
    public static boolean putRecord(
        ByteBuffer record, int streamId, int sampleRate, int channelCount,
        long startTime, String label)
    {
        try {
            record.putInt(streamId);
            record.putInt(sampleRate);
            record.putInt(channelCount);
            record.putLong(startTime);
            // A 75-character label is cut to its first 60 characters; shorter labels pass
            // unchanged.
            String adsorbedLabel = label.length() > 60
                ? label.substring(0, 60)
                : label;
            
            byte[] data = encodeString(adsorbedLabel);
            if (data == null) {
                return false; 
            }
            
            record.put(data);
            
            return true;
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return false;
        }
    }
}
