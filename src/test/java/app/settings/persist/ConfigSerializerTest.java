package app.settings.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.peer.PeerState;

@RunWith(RobolectricTestRunner.class)
public class ConfigSerializerTest {
    private static DataInputStream in(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void configRoundTripsByVersionAndShortInputIsRefused() {
        ConfigRecord record = new ConfigRecord();
        record.enabled = true;
        record.mode = 4;
        record.params = new PeerState();
        record.params.state = 2;
        record.params.priority = 70000;
        record.params.lastSeenId = 42;
        byte[] data = ConfigSerializer.serialize(record);
        assertEquals(11, data.length);

        ConfigRecord read = ConfigSerializer.deserialize(in(data), 3);
        assertEquals(2, read.params.state);
        assertTrue(read.enabled);
        assertEquals(4, read.mode);
        assertEquals(70000, read.params.priority);
        assertEquals(Integer.valueOf(42), read.params.lastSeenId);

        // Peers below version 3 send no lastSeenId.
        ConfigRecord old = ConfigSerializer.deserialize(in(Arrays.copyOf(data, 7)), 2);
        assertEquals(70000, old.params.priority);
        assertNull(old.params.lastSeenId);

        assertNull(ConfigSerializer.deserialize(in(Arrays.copyOf(data, 7)), 3));
    }
}
