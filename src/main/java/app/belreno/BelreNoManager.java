/*
 * Downloads zip archives from a JSON list of URLs on a small thread pool, pulls the .mp4 entries
 * out into a flat videos folder and deletes each archive afterwards. Every URL maps to an MD5 key
 * that names its temporary archive, a manifest of extracted file names and an empty .processed
 * marker, so a URL handled before is answered from disk. Results are grouped per batch in shared
 * concurrent maps; the last task of a batch to finish computes overall success. Progress and
 * completion are sent to the script layer as jsbridge_preloadvideoback calls posted on the main
 * thread. Init must run before any other method, because it creates the directories, handler and
 * executor.
 */
package app.belreno;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.CocosBridge;

/**
 * Singleton whose collaborators stay null until Init is called.
 */
public class BelreNoManager {

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile BelreNoManager instance;
    /**
     * Set by Init and shared by every use of the singleton.
     */
    private static Context appContext;

    private ThreadPoolExecutor executor;
    private Handler mainHandler;

    private File filesDir;
    private File videosDir;
    private File zipTempDir;

    /**
     * Keyed by URL so a second request for a URL that is still downloading does not start another
     * task; each task removes its own entry in its finally block.
     */
    private final ConcurrentHashMap<String, DownloadTask> activeTasks = new ConcurrentHashMap<>();
    /**
     * Per batch, the number of URLs not yet settled; when it reaches zero the batch entry is
     * removed and completion is reported.
     */
    private final ConcurrentHashMap<String, AtomicInteger> batchRemaining = new ConcurrentHashMap<>();
    /**
     * Per batch results keyed by URL, so a URL that appears twice in one batch keeps only its last
     * result and the map can end up smaller than the batch.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, TaskResult>> batchResults = new ConcurrentHashMap<>();
    /**
     * Makes the decrement, the removal at zero and the notification one step, so only one thread
     * can ever see the count reach zero.
     */
    private final ReentrantLock batchLock = new ReentrantLock();

    /**
     * At most 3 threads and 10 waiting tasks; any task beyond that runs on the calling thread
     * under CallerRunsPolicy.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 3;
    private static final long KEEP_ALIVE_TIME = 10L;
    private static final int QUEUE_CAPACITY = 10;

    /**
     * Extraction keeps only videos strictly larger than this, while startup cleanup deletes only
     * .mp4 files strictly smaller.
     */
    private static final int MIN_VALID_VIDEO_SIZE = 1024;

    private BelreNoManager() {
    }

    public static BelreNoManager getInstance() {
        if (instance == null) {
            synchronized (BelreNoManager.class) {
                if (instance == null) instance = new BelreNoManager();
            }
        }
        return instance;
    }

    // ---------- 静态内部类 ----------
    public static class FileInfo {
        public String fileName;
        public String filePath;

        /**
         * Backslashes become slashes and null becomes an empty string, so neither field is ever
         * null.
         */
        public FileInfo(String fileName, String filePath) {
            this.fileName = fileName != null ? fileName.replace('\\', '/') : "";
            this.filePath = filePath != null ? filePath.replace('\\', '/') : "";
        }
    }

    /**
     * Outcome of one URL in a batch; only results with complete set count towards overall success.
     */
    private static class TaskResult {
        String url;
        boolean downloaded;
        boolean verified;
        boolean complete;

        TaskResult(String url, boolean downloaded, boolean verified) {
            this.url = url;
            this.downloaded = downloaded;
            this.verified = verified;
            this.complete = downloaded && verified;
        }
    }

    // ---------- 初始化 ----------
    public void Init(Context context) {
        // Stores the application context, not the one passed in, since it is kept in a static
        // field.
        appContext = context.getApplicationContext();
        // Handler on the main looper; every script notification goes through it.
        mainHandler = new Handler(Looper.getMainLooper());
        // Example: with 3 tasks running and 10 queued, the next execute call runs the whole
        // download synchronously inside preloadZipArray.
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(QUEUE_CAPACITY),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
        // Lets even the 2 core threads exit after 10 idle seconds.
        executor.allowCoreThreadTimeOut(true);

        // Must come first: cleanup reads videosDir and zipTempDir, which are assigned here.
        initDirectories();
        cleanupCorruptedFiles();
    }

    private void initDirectories() {
        filesDir = appContext.getFilesDir();
        if (!filesDir.exists()) filesDir.mkdirs();

        // zips_temp holds downloaded archives and their .tmp files; videos holds extracted videos,
        // manifests and markers.
        zipTempDir = new File(filesDir, "zips_temp");
        if (!zipTempDir.exists()) zipTempDir.mkdirs();

        videosDir = new File(filesDir, "videos");
        if (!videosDir.exists()) videosDir.mkdirs();

        AppLogger.i("Directories initialized: " + filesDir.getAbsolutePath());
    }

    // ---------- 目录清理 ----------
    private void cleanupCorruptedFiles() {
        if (videosDir.exists() && videosDir.isDirectory()) {
            cleanDirectory(videosDir);
        }
        if (zipTempDir.exists() && zipTempDir.isDirectory()) {
            // Every file in zips_temp is deleted at startup, because archives there are only
            // needed while a task is running.
            File[] tempFiles = zipTempDir.listFiles();
            if (tempFiles != null) for (File f : tempFiles) {
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Recurses first, then deletes a subdirectory only if it is empty afterwards. Only .mp4 files
     * under 1024 bytes count as corrupted; the empty .processed markers and short manifests stay,
     * so their URLs are still seen as processed.
     */
    private void cleanDirectory(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                cleanDirectory(f);
                // Checked again after the recursive pass, because that pass may have emptied the
                // subdirectory.
                File[] sub = f.listFiles();
                if (sub == null || sub.length == 0) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            } else if (f.length() < MIN_VALID_VIDEO_SIZE && f.getName().toLowerCase().endsWith(".mp4")) {
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    // ---------- 下载任务 ----------
    private class DownloadTask implements Runnable {
        String url;
        File targetFile;
        String batchId;
        /**
         * Assigned by download so that cancel and the finally block can disconnect it.
         */
        private HttpURLConnection connection;
        /**
         * Volatile because cancel runs on a different thread from run.
         */
        private volatile boolean cancelled = false;

        DownloadTask(String url, File targetFile, String batchId) {
            this.url = url;
            this.targetFile = targetFile;
            this.batchId = batchId;
        }

        @Override
        public void run() {
            // Both flags stay false unless a success path sets them, so any exception reports a
            // failed result.
            boolean downloadOk = false;
            boolean parseOk = false;

            try {
                // A task cancelled before it starts still reaches the finally block and settles
                // its place in the batch.
                if (cancelled) return;
                downloadOk = download();

                if (downloadOk && !cancelled) {
                    List<FileInfo> list = extractMp4s();
                    // No video above the size threshold: the finally block records downloaded but
                    // not verified, so the batch cannot succeed overall.
                    if (list.isEmpty()) return;

                    parseOk = true;
                    // The manifest is written before reportLocalPaths, since reportLocalPaths
                    // reads it back from disk.
                    writeManifest(list);
                    reportLocalPaths(url);
                }
            } catch (SocketTimeoutException e) {
                downloadOk = false;
                parseOk = false;
                e.printStackTrace();
            } catch (IOException e) {
                downloadOk = false;
                parseOk = false;
                e.printStackTrace();
            } catch (Exception e) {
                downloadOk = false;
                parseOk = false;
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }

                // The archive is deleted on every outcome; only extracted videos are kept.
                if (targetFile.exists()) {
                    try {
                        targetFile.delete();
                    } catch (Exception ignored) {
                    }
                }

                // Removed before the result is stored, so a new request for the same URL after
                // this point starts a fresh task.
                activeTasks.remove(url);
                TaskResult tr = new TaskResult(url, downloadOk, parseOk);
                storeTaskResult(batchId, tr);
                // The finally block runs once per task, so each task decrements its batch count
                // exactly once.
                checkAndNotifyBatchCompletion(batchId);
            }
        }

        private boolean download() throws IOException {
            // This local url shadows the url field of the task.
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // 30 seconds to connect and 60 seconds for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status other than 200, including 206 or 304, becomes an IOException that run
            // records as a failure.
            int httpStatus = connection.getResponseCode();
            if (httpStatus != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + httpStatus);
            }
            // The body goes to a .tmp file and is renamed at the end, so targetFile only exists
            // once the body has been read in full.
            File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                // Cancellation is checked between 8 KB reads; cancel also disconnects, which can
                // end a blocked read with an exception.
                while (!cancelled) {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) break;
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            if (cancelled) {
                try {
                    tempFile.delete();
                } catch (Exception ignored) {
                }
                return false;
            }

            // A failed rename is turned into an IOException so run records the download as failed.
            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("Failed to rename temp file");
            }
            return true;
        }

        private List<FileInfo> extractMp4s() throws IOException {
            List<FileInfo> infos = new ArrayList<>();
            String zipBaseName = generateLocalFileName(url);
            File videosDirFinal = videosDir;

            try (ZipFile zip = new ZipFile(targetFile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry ze = entries.nextElement();
                    // Cancellation stops at the next entry; videos already extracted stay on disk
                    // and are returned.
                    if (cancelled) break;
                    if (ze.isDirectory()) continue;
                    String nameInZip = ze.getName();
                    String lower = nameInZip.toLowerCase();
                    if (!lower.endsWith(".mp4")) continue;

                    // Only the last path segment is kept, so all videos land directly in
                    // videosDir; "clips/a/intro.MP4" becomes "intro.MP4".
                    String sanitized = sanitizeEntryName(nameInZip);
                    if (sanitized == null) continue;

                    // Taken names get a numeric suffix: if intro.mp4 exists the result is
                    // intro_1.mp4, then intro_2.mp4.
                    File outFile = uniqueFile(videosDirFinal, sanitized);
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists()) parent.mkdirs();

                    try (InputStream is = zip.getInputStream(ze);
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) > 0) fos.write(buf, 0, len);
                    }

                    // Strictly greater than 1024 bytes; a file of exactly 1024 bytes is deleted.
                    if (outFile.length() > MIN_VALID_VIDEO_SIZE) {
                        infos.add(new FileInfo(outFile.getName(), outFile.getAbsolutePath()));
                    } else {
                        try {
                            outFile.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            return infos;
        }

        /**
         * Keeps trying indexes until a free name turns up; a name whose only dot is at index 0,
         * such as ".mp4", is treated as having no extension and becomes ".mp4_1".
         */
        private File uniqueFile(File dir, String name) {
            File f = new File(dir, name);
            if (!f.exists()) return f;
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            int idx = 1;
            while (true) {
                File candidate = new File(dir, base + "_" + idx + ext);
                if (!candidate.exists()) return candidate;
                idx++;
            }
        }

        /**
         * Returns null for null or for a name ending in a separator, as "dir/" leaves an empty
         * last segment.
         */
        private String sanitizeEntryName(String name) {
            if (name == null) return null;
            String n = name.replace('\\', '/');
            int slash = n.lastIndexOf('/');
            if (slash >= 0) n = n.substring(slash + 1);
            if (n.isEmpty()) return null;
            return n;
        }

        /**
         * The marker is created only after the manifest is written. The manifest holds bare file
         * names, one per line in UTF-8, and replaces any earlier one. Write errors are only
         * logged, so the task can still count as verified, but its URL is not marked processed.
         */
        private void writeManifest(List<FileInfo> files) {
            try {
                String key = generateLocalFileName(url);
                File manifest = new File(videosDir, key + ".manifest");
                try (BufferedWriter bw = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(manifest, false), "UTF-8"))) {
                    for (FileInfo fi : files) {
                        if (fi == null) continue;
                        String fn = fi.fileName;
                        if (fn == null || fn.trim().isEmpty()) continue;
                        // Bare names are written, since reportLocalPaths resolves each one against
                        // videosDir.
                        bw.write(fi.fileName);
                        bw.newLine();
                    }
                    bw.flush();
                }
                // createNewFile returns false without error when the marker already exists.
                new File(videosDir, key + ".processed").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the flag first, then disconnects; the field is read once into a local so the null
         * check and the disconnect use the same connection.
         */
        public void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ---------- 辅助方法 ----------
    private boolean isAlreadyProcessed(String url) {
        // Only the marker's presence counts; the listed videos are not checked again.
        String key = generateLocalFileName(url);
        File marker = new File(videosDir, key + ".processed");
        return marker.exists();
    }

    /**
     * Tells the script the local path of each video that the URL's manifest lists.
     */
    private void reportLocalPaths(String url) {
        // A missing manifest throws FileNotFoundException, which is printed, and nothing is
        // reported.
        File manifest = new File(videosDir, generateLocalFileName(url) + ".manifest");
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(manifest), "UTF-8"))) {
            for (String name; (name = br.readLine()) != null; ) {
                if (!name.trim().isEmpty()) {
                    // One bridge call per non-blank line, in manifest order, each with the
                    // absolute path under videosDir.
                    CocosBridge.getInstance().invokeBelreNo(url, new File(videosDir, name).getAbsolutePath());
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the batch is gone, because it was cleared or has already completed, the result is
     * dropped.
     */
    private void storeTaskResult(String batchId, TaskResult tr) {
        ConcurrentHashMap<String, TaskResult> resultMap = batchResults.get(batchId);
        if (resultMap != null) {
            resultMap.put(tr.url, tr);
        }
    }

    /**
     * Example: a batch of 3 where one download fails sends progress with remaining 2, then 1; at 0
     * two of three results are complete, so overallSuccess is false.
     */
    private void checkAndNotifyBatchCompletion(String batchId) {
        batchLock.lock();
        try {
            AtomicInteger remainingCount = batchRemaining.get(batchId);
            // Null after clearAllCache or release; tasks that finish later send no notification.
            if (remainingCount == null) {
                return;
            }

            int newCount = remainingCount.decrementAndGet();

            if (newCount == 0) {
                batchRemaining.remove(batchId);
                ConcurrentHashMap<String, TaskResult> batchResultMap = batchResults.remove(batchId);

                int successCount = 0;
                int totalCount = 0;
                if (batchResultMap != null) {
                    totalCount = batchResultMap.size();
                    for (TaskResult tr : batchResultMap.values()) {
                        if (tr.complete) successCount++;
                    }
                }

                boolean overallSuccess = (successCount == totalCount) && (totalCount > 0);
                notifyBatchCompleted(batchId, overallSuccess);
            } else if (newCount > 0) {
                notifyBatchProgress(batchId, newCount);
            }
        } finally {
            batchLock.unlock();
        }
    }

    /**
     * Returns the MD5 of the URL's bytes as 32 lowercase hex characters, shared as the key for the
     * archive, manifest and marker.
     */
    private String generateLocalFileName(String url) {
        if (url == null || url.isEmpty()) return "unknown";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            // Formatting a negative byte adds 256 first, so each byte gives exactly two digits; -1
            // becomes "ff".
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "f" + Math.abs(url.hashCode());
        }
    }

    // ---------- 对外 API ----------
    public JSONObject getCacheInfo() throws JSONException {
        // A point-in-time snapshot; the pool counts may change while it is built.
        JSONObject result = new JSONObject();
        result.put("cacheDir", filesDir.getAbsolutePath());
        result.put("videoDir", videosDir.getAbsolutePath());
        result.put("zipTempDir", zipTempDir.getAbsolutePath());
        result.put("activeTasks", activeTasks.size());
        result.put("activeBatches", batchRemaining.size());
        result.put("threadPoolActive", executor.getActiveCount());
        result.put("threadPoolQueue", executor.getQueue().size());
        return result;
    }

    /**
     * Entry point for the script. Parse failures are caught here and reported as "error_batch"
     * with overallSuccess false, so no JSONException reaches the caller.
     */
    public void preloadZipArray(String jsonArrayStr) throws JSONException {
        try {
            JSONArray urlArray = new JSONArray(jsonArrayStr);
            if (urlArray.length() == 0) {
                // An empty array is reported as a successful completion at once, under a fixed
                // batch id.
                notifyBatchCompleted("empty_batch", true);
                return;
            }

            // Example: 3 URLs give an id such as "batch_<millis>_3".
            String batchId = "batch_" + System.currentTimeMillis() + "_" + urlArray.length();
            // Registered before any task is submitted, so tasks that finish early find their
            // batch.
            batchRemaining.put(batchId, new AtomicInteger(urlArray.length()));
            batchResults.put(batchId, new ConcurrentHashMap<>());

            AppLogger.i("Starting zip batch: " + batchId + " with " + urlArray.length() + " tasks");

            for (int i = 0; i < urlArray.length(); i++) {
                // optString returns null only when the index has no value; other values are
                // converted to strings.
                String url = urlArray.optString(i, null);

                if (url == null || url.trim().isEmpty()) {
                    storeTaskResult(batchId, new TaskResult(url, false, false));
                    checkAndNotifyBatchCompletion(batchId);
                } else {
                    preloadZipSingle(url, batchId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyBatchCompleted("error_batch", false);
        } catch (Exception e) {
            e.printStackTrace();
            notifyBatchCompleted("error_batch", false);
        }
    }

    /**
     * Every path either submits a task or stores a result and decrements once, so the batch count
     * always moves towards zero.
     */
    private void preloadZipSingle(String url, String batchId) {
        if (url == null || url.trim().isEmpty()) {
            storeTaskResult(batchId, new TaskResult(url, false, false));
            checkAndNotifyBatchCompletion(batchId);
            return;
        }

        String localName = generateLocalFileName(url);
        File target = new File(zipTempDir, localName + ".zip");

        // A URL handled before is reported again from its manifest and counted as complete without
        // downloading.
        if (isAlreadyProcessed(url)) {
            reportLocalPaths(url);
            storeTaskResult(batchId, new TaskResult(url, true, true));
            checkAndNotifyBatchCompletion(batchId);
            return;
        }

        // A URL already downloading for any batch counts as failed here; the running task reports
        // only to its own batch.
        if (activeTasks.containsKey(url)) {
            storeTaskResult(batchId, new TaskResult(url, false, false));
            checkAndNotifyBatchCompletion(batchId);
            return;
        }

        // After release the executor is shut down, so later URLs are recorded as failures instead
        // of being submitted.
        if (executor.isShutdown() || executor.isTerminating()) {
            storeTaskResult(batchId, new TaskResult(url, false, false));
            checkAndNotifyBatchCompletion(batchId);
            return;
        }

        try {
            DownloadTask task = new DownloadTask(url, target, batchId);
            // Added before execute, because under CallerRunsPolicy execute may run the whole task
            // here, and the task's own remove has to find the entry.
            activeTasks.put(url, task);
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            activeTasks.remove(url);
            storeTaskResult(batchId, new TaskResult(url, false, false));
            checkAndNotifyBatchCompletion(batchId);
        }
    }

    /**
     * Deletes files and empty subdirectories in videos, then temporary archives, and forgets all
     * tracking; running tasks keep going, but their results are dropped.
     */
    public void clearAllCache() {
        File[] videoFiles = videosDir.listFiles();
        if (videoFiles != null) for (File f : videoFiles) f.delete();
        if (zipTempDir.exists() && zipTempDir.isDirectory()) {
            File[] tempFiles = zipTempDir.listFiles();
            if (tempFiles != null) for (File f : tempFiles) {
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
        activeTasks.clear();
        batchRemaining.clear();
        batchResults.clear();
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones, which never run; a new Init
     * call is needed before further downloads.
     */
    public void release() {
        try {
            executor.shutdownNow();
        } catch (Exception ignored) {
        }
        activeTasks.clear();
        batchRemaining.clear();
        batchResults.clear();
    }

    // ---------- 进度回调 ----------
    private void notifyBatchProgress(String batchId, int remainingCount) {
        try {
            // The progress payload carries batchId and remaining; completion uses the same script
            // function with overallSuccess instead.
            JSONObject progress = new JSONObject();
            progress.put("batchId", batchId);
            progress.put("remaining", remainingCount);

            // The JSON text is placed directly in the script as the call argument.
            final String finalScript = "jsbridge_preloadvideoback(" + progress.toString() + ")";

            // Posted so the bridge is always called on the main thread, whichever worker finished.
            mainHandler.post(() -> dispatchProgress(finalScript));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dispatchProgress(String finalScript) {
        try {
            // Exceptions from the bridge are printed so they cannot break the main looper.
            CocosBridge.getInstance().invoke(finalScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyBatchCompleted(String batchId, boolean success) {
        try {
            // The completion payload carries batchId and overallSuccess, and is posted to the main
            // thread like progress.
            JSONObject result = new JSONObject();
            result.put("batchId", batchId);
            result.put("overallSuccess", success);

            final String finalScript = "jsbridge_preloadvideoback(" + result.toString() + ")";

            mainHandler.post(() -> dispatchCompleted(finalScript));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dispatchCompleted(String finalScript) {
        try {
            // Exceptions from the bridge are printed so they cannot break the main looper.
            CocosBridge.getInstance().invoke(finalScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
