package app.network3;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads small sysfs files such as /sys/class/net/IFACE/type.
 */
abstract class SysFileReader {

    /**
     * The first line, trimmed, or null when the file cannot be read.
     */
    static String read(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
