/*
 * A gzip round trip for text: compress writes UTF-8 bytes into a gzip stream and returns the
 * result, and decompress reads a gzip stream back into UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream before toByteArray, and closing writes the
        // gzip trailer, so reading the bytes any earlier would give incomplete data.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    public static String decompress(byte[] data) throws IOException {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // Throws IOException when the data is not a valid gzip stream.
            return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
