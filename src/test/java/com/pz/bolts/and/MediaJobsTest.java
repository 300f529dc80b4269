/*
 * Tests the script's gallery saves, video preloads and the Downloader queue against files from a
 * local HTTP server started for each test. The server serves the files map by path and 404 for
 * anything else. It sends slow.mp4 in two halves, holding the second until slowRest opens, so a
 * download can be caught in progress. The gallery is a MediaStoreProvider under the MediaStore
 * authority, read back through gallery. Downloader is process-wide, so its tasks are cleared
 * before each test, and answers are watched through the scripts the engine evaluated.
 */
package com.pz.bolts.and;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.belreno.BelreNoManager;
import app.belreno.Downloader;
import device.MediaStoreProvider;

/** The script's gallery saves and video preloads, served from a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Response bodies by request path; the handler reads this map from the server's pool threads.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Holds back the second half of slow.mp4; once counted down it stays open, so later requests
     * for that file are served whole.
     */
    private final CountDownLatch slowRest = new CountDownLatch(1);
    private HttpServer server;
    /**
     * The server's root URL, with the port picked at start and a trailing slash.
     */
    private String base;
    private Context context;

    @Before
    public void start() throws Exception {
        files.put("/a.png", image("png"));
        files.put("/b.jpg", image("jpg"));
        files.put("/clip.mp4", bytes(5000));
        // Name and size pairs, as zip expects: a top-level clip, one in a subfolder and a 100-byte
        // one.
        files.put("/v.zip", zip("clip1.mp4", 2000, "sub/clip2.mp4", 3000, "tiny.mp4", 100));
        // Port 0 lets the system pick a free port, which is read back below for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor, so a request held by slowRest does not block requests for other
        // files.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/slow.mp4") ? bytes(8192) : files.get(path);
            // A length of -1 means the 404 carries no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/slow.mp4")) {
                    out.write(body, 0, 4096);
                    out.flush();
                    // The first 4096 bytes are flushed before the wait, so the client sees
                    // progress while the rest is held.
                    slowRest.await();
                    out.write(body, 4096, 4096);
                } else if (body != null) {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag on the pool thread.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        ShadowLog.clear();
        // Registers the provider before the activity starts, so inserts made during the test land
        // where gallery queries.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.buildActivity(AppActivity.class).setup();
        context = RuntimeEnvironment.getApplication();
        Downloader.getInstance().clearAllTasks();
        Scripts.call("runClientReadyback", "0");
    }

    @After
    public void stop() {
        // Releases any handler still holding slow.mp4, so stopping the server does not leave it
        // blocked.
        slowRest.countDown();
        server.stop(0);
    }

    @Test
    public void saveImgPutsEachPictureInPicturesAndABadUrlFailsAlone() throws Exception {
        Scripts.call("saveImg", "[\"" + base + "a.png\",\"" + base + "b.jpg\",\"" + base + "missing.png\"]");

        // Both callbacks are looked for among all evaluated scripts, so their order is not
        // checked; a progress value starting 0. is a fraction below one.
        assertNotNull(Scripts.await("jsbridge_downloadpicback('{\"key\":\"complete\",\"value\":1}')"));
        assertNotNull(Scripts.await("jsbridge_downloadpicback('{\"key\":\"progress\",\"value\":0."));
        List<String[]> rows = gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(Arrays.asList("a.png", "b.jpg"), rows.stream().map(r -> r[0]).sorted().collect(Collectors.toList()));
        for (String[] row : rows) {
            assertEquals("Pictures", row[1]);
            // IS_PENDING is read as text; 0 means the row is no longer pending.
            assertEquals("0", row[2]);
            assertTrue(new File(row[3]).length() > 0);
        }
        Downloader.DownloadTask failed = Downloader.getInstance().getAllTasks().stream()
                .filter(t -> t.status == Downloader.TaskStatus.FAILED).findFirst().get();
        // The bad URL fails alone with 404 in its message, while the two pictures complete.
        assertTrue(failed.url.endsWith("missing.png") && failed.errorMessage.contains("404"));
        assertEquals(2, Downloader.getInstance().getCompletedTaskCount());
    }

    @Test
    public void saveVideoPutsItInMovies() throws Exception {
        Scripts.call("saveVideo", "[\"" + base + "clip.mp4\"]");

        assertNotNull(Scripts.await("jsbridge_downloadvideoback('{\"key\":\"complete\",\"value\":1}')"));
        assertNotNull(Scripts.await("jsbridge_downloadvideoback('{\"key\":\"progress\""));
        List<String[]> rows = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("clip.mp4", rows.get(0)[0]);
        assertEquals("Movies", rows.get(0)[1]);
        // The saved file matches the served bytes exactly, and nothing named clip.mp4 is left in
        // the cache directory.
        assertArrayEquals(files.get("/clip.mp4"), Files.readAllBytes(new File(rows.get(0)[3]).toPath()));
        assertFalse(new File(context.getCacheDir(), "clip.mp4").exists());
        assertEquals(1, Downloader.getInstance().getCompletedTaskCount());
    }

    @Test
    public void downloaderCancelsATaskAndCountsTasks() throws Exception {
        Downloader downloader = Downloader.getInstance();
        Scripts.call("saveVideo", "[\"" + base + "slow.mp4\",\"" + base + "a.png\",\"" + base + "missing.png\"]");
        Downloader.DownloadTask slow = downloader.getAllTasks().stream()
                .filter(t -> t.url.endsWith("slow.mp4")).findFirst().get();
        // Waits up to 500 rounds of at least 10 ms until slow.mp4 has progress, one task has
        // completed and one has failed; slow.mp4 cannot finish while slowRest is shut.
        for (int i = 0; i < 500 && (slow.progress == 0 || downloader.getCompletedTaskCount() < 1
                || downloader.getFailedTaskCount() < 1); i++) {
            Scripts.settle(10);
        }
        Scripts.settle(50);
        // Only slow.mp4 is still active, held at its first half.
        assertEquals(1, downloader.getActiveTaskCount());
        assertEquals(1, downloader.getCompletedTaskCount());
        assertEquals(1, downloader.getFailedTaskCount());

        downloader.cancelDownload(slow.taskId);
        assertEquals(Downloader.TaskStatus.CANCELLED, downloader.getTaskStatus(slow.taskId).status);
        // Cancelling drops it from the active count at once, while its connection is still held
        // open.
        assertEquals(0, downloader.getActiveTaskCount());
        slowRest.countDown();
        assertNotNull(Scripts.await("jsbridge_downloadvideoback('{\"key\":\"complete\""));
        // Letting the rest of slow.mp4 through finishes the batch but leaves the task cancelled,
        // with no video saved and no cache file.
        assertEquals(Downloader.TaskStatus.CANCELLED, slow.status);
        assertTrue(gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertFalse(new File(context.getCacheDir(), "slow.mp4").exists());

        downloader.clearAllTasks();
        assertTrue(downloader.getAllTasks().isEmpty());
        // clearAllTasks also resets the completed count.
        assertEquals(0, downloader.getCompletedTaskCount());
    }

    @Test
    public void preloadExtractsVideosAndTellsTheScriptWhereTheyAre() throws Exception {
        String zipUrl = base + "v.zip";
        Scripts.call("preloadZipArray", "[\"" + zipUrl + "\"]");

        // awaitContaining is used because the batch result is matched by a part of the script, not
        // a prefix.
        assertNotNull(awaitContaining("\"overallSuccess\":true"));
        File videos = new File(context.getFilesDir(), "videos");
        assertEquals(2000, new File(videos, "clip1.mp4").length());
        assertEquals(3000, new File(videos, "clip2.mp4").length());
        // clip2.mp4 comes out of its subfolder straight into videos, and the 100-byte tiny.mp4 is
        // not extracted.
        assertFalse(new File(videos, "tiny.mp4").exists());
        List<String> paths = new ArrayList<>();
        for (String script : Scripts.evaluated()) {
            if (script.startsWith("jsbridge_preloadvideoback('")) {
                // 27 is the length of the prefix jsbridge_preloadvideoback(' and the last two
                // characters are the closing quote and parenthesis; doubled backslashes in the
                // script are undone before parsing.
                JSONObject told = new JSONObject(script.substring(27, script.length() - 2).replace("\\\\", "\\"));
                assertEquals(zipUrl, told.getString("url"));
                paths.add(told.getString("localPath"));
            }
        }
        // One answer per extracted video, in the order of the zip's entries.
        assertEquals(Arrays.asList(new File(videos, "clip1.mp4").getAbsolutePath(),
                new File(videos, "clip2.mp4").getAbsolutePath()), paths);

        BelreNoManager.getInstance().Init(context); // a restart: its cleanup keeps what was processed
        Scripts.call("preloadZipArray", "[\"" + zipUrl + "\",\"" + base + "missing.zip\"]");
        assertNotNull(awaitContaining("\"remaining\":1}"));
        // missing.zip is served as 404, so the second batch reports overall failure.
        assertNotNull(awaitContaining("\"overallSuccess\":false"));
        // The zip processed before the restart is not extracted a second time under a renamed
        // clip1_1.mp4.
        assertFalse(new File(videos, "clip1_1.mp4").exists());

        // getCacheInfo answers a JSON string; with no batch running, activeBatches is 0.
        JSONObject info = new JSONObject((String) Scripts.call("getCacheInfo", null));
        assertEquals(videos.getAbsolutePath(), info.getString("videoDir"));
        assertEquals(0, info.getInt("activeBatches"));
        // One .processed marker remains, matching the one zip that was extracted.
        assertEquals(1, videos.list((dir, name) -> name.endsWith(".processed")).length);
        Scripts.call("clearAllCache", null);
        assertEquals(0, videos.list((dir, name) -> name.endsWith(".processed")).length);
        assertFalse(new File(videos, "clip1.mp4").exists());
    }

    @Test
    public void aQueuedTaskRunsOnceAndBatchCallbacksComeOnTheMainThread() throws Exception {
        Downloader downloader = Downloader.getInstance();
        // One download at a time, so a.png and b.jpg stay queued while slow.mp4 holds the only
        // slot.
        downloader.setMaxConcurrentDownloads(1);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // A Proxy listener records the thread of every callback, whatever the method.
        Downloader.DownloadListener listener = (Downloader.DownloadListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Downloader.DownloadListener.class},
                (proxy, method, args) -> {
                    threads.add(Thread.currentThread());
                    return null;
                });
        String slow = downloader.addTasksFromUrlArray(new String[]{base + "slow.mp4"}).get(0);
        downloader.startBatchDownload(context, listener);
        // Waits until slow.mp4 is DOWNLOADING, so the tasks added next queue behind it.
        for (int i = 0; i < 500 && downloader.getTaskStatus(slow).status != Downloader.TaskStatus.DOWNLOADING; i++) {
            Scripts.settle(10);
        }
        downloader.addTasksFromUrlArray(new String[]{base + "a.png"});
        downloader.startBatchDownload(context, listener);
        downloader.startBatchDownload(context, listener); // a.png is still queued behind slow.mp4
        String last = downloader.addTasksFromUrlArray(new String[]{base + "b.jpg"}).get(0);
        downloader.startBatchDownload(context, listener);
        slowRest.countDown();
        for (int i = 0; i < 1000 && downloader.getTaskStatus(last).status != Downloader.TaskStatus.COMPLETED; i++) {
            Scripts.settle(10);
        }
        Scripts.settle(50);

        // Starting the batch three times while a.png was queued still saved it once.
        assertEquals(1, gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).stream()
                .filter(r -> r[0].equals("a.png")).count());
        assertFalse(threads.isEmpty());
        // Every listener callback ran on the main looper's thread.
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    /**
     * Like Scripts.await, but matches a part anywhere in a script; it gives up after 1000 rounds
     * of settle(10), at least ten seconds, and answers null.
     */
    private static String awaitContaining(String part) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (String script : Scripts.evaluated()) {
                if (script.contains(part)) {
                    return script;
                }
            }
            Scripts.settle(10);
        }
        return null;
    }

    /** The gallery rows of a collection: display name, relative path, pending flag, file. */
    private List<String[]> gallery(Uri collection) {
        List<String[]> rows = new ArrayList<>();
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(collection, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every column is read with getString in the order of columns, so IS_PENDING is
                // compared as text.
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            }
        }
        return rows;
    }

    private static byte[] image(String format) throws Exception {
        // An 8x8 RGB picture with one red pixel, encoded by ImageIO in the given format.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // A position-dependent pattern rather than zeros, so a byte-for-byte comparison
            // catches misplaced data: byte 9 is 279 cut to 23.
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    /**
     * Takes alternating entry names and sizes and writes each entry as bytes(size).
     */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write(bytes((Integer) entries[i + 1]));
            }
        }
        return out.toByteArray();
    }
}
