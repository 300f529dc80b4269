/*
 * Robolectric shadow for GifInfoHandle. openStream hands out a new handle per stream and stores
 * the screen size read from the stream's first bytes. getWidth and getHeight then look that size
 * up by handle.
 */
package io.oblatec.internal.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF decoder's native part cannot load on the JVM: this reads the logical screen size from
 * the GIF header in its place. Other native calls answer their defaults.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /**
     * Handles start at 1 and never repeat; the size map keeps every entry for the whole run.
     */
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, int[]> sizes = new ConcurrentHashMap<>();

    /**
     * An empty body replaces the class's static initializer, so none of its original static setup
     * runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openStream(InputStream stream) throws IOException {
        byte[] header = stream.readNBytes(10);
        long handle = handles.incrementAndGet();
        // In a GIF header, bytes 6 to 9 hold width and height as little-endian 16-bit values; a
        // width of 3 is stored as 03 00. The stream needs at least 10 bytes, and a handle that was
        // never opened makes getWidth and getHeight throw on the null lookup.
        sizes.put(handle, new int[]{(header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8});
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return sizes.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return sizes.get(handle)[1];
    }
}
