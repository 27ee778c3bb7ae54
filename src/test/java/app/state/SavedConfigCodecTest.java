package app.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedConfigCodecTest {
    @Test
    public void configRoundTripsAndShortInputIsRefused() {
        SavedConfig config = new SavedConfig();
        config.groupId = 1;
        config.port = 80;
        config.enabled = true;
        byte[] data = SavedConfigCodec.toBytes(config);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 80, 1}, data);

        SavedConfig read = SavedConfigCodec.fromStream(new DataInputStream(new ByteArrayInputStream(data)));
        assertEquals(1, read.groupId);
        assertEquals(80, read.port);
        assertTrue(read.enabled);

        assertNull(SavedConfigCodec.fromStream(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 1, 0}))));
    }
}
