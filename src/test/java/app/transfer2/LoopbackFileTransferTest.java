package app.transfer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One endpoint sends a file, the other receives it, each through its own TransferManager over a loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class LoopbackFileTransferTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static TransferController.TransferListener finalStatus(BlockingQueue<Integer> into) {
        return new TransferController.TransferListener() {
            public void onProgress(int id, long done) { }
            public void onResult(int id, int status, double speed) {
                if (status == 3 || status == 4) into.add(status);
            }
        };
    }

    @Test
    public void smallFileArrivesWhole() throws Exception {
        byte[] content = new byte[70000];
        new Random(1).nextBytes(content);
        File source = new File(context.getCacheDir(), "photo.jpg");
        Files.write(source.toPath(), content);
        File target = new File(context.getFilesDir(), "received.jpg");

        BlockingQueue<Integer> sent = new ArrayBlockingQueue<>(1);
        BlockingQueue<Integer> received = new ArrayBlockingQueue<>(1);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket out = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
             Socket in = server.accept()) {
            new TransferManager(context).receiveFrom(in, target.getPath(), 4096, 0, finalStatus(received));
            new TransferManager(context).receiveFiles(out, source.getPath(), 4096, content.length, finalStatus(sent));
            assertEquals(Integer.valueOf(3), received.poll(10, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(3), sent.poll(10, TimeUnit.SECONDS));
        }
        assertTrue(target.exists());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }
}
