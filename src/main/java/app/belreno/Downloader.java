/*
 * Queues media URLs as tasks in a shared map, runs each one on a fixed thread pool, downloads it
 * with OkHttp and writes it into the MediaStore image or video collection. Worker threads update
 * each task's status and progress directly, and every listener callback is posted to the main
 * thread through a Handler, where the batch average is recomputed and reported. Callers add tasks
 * first and then call startBatchDownload with a Context and a listener. Only tasks still PENDING
 * and not yet submitted are started, so tasks added later run on a later call. finishIfDone,
 * posted after each task, reports onAllTasksCompleted once per started batch when no task is
 * PENDING or DOWNLOADING.
 */
package app.belreno;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 多线程媒体下载管理器
 *
 * 功能: 支持批量下载图片和视频,自动保存到相册
 * 使用: 通过addTasksFromJsonArray()或addTasksFromUrlArray()添加任务,支持自定义并发数和回调
 *
 * 注意:
 * - 图片自动保存到设备相册
 * - 视频自动保存到设备相册
 * - IO操作在工作线程执行
 */
public class Downloader {

    // 媒体类型枚举
    public enum MediaType {
        IMAGE,      // 图片类型: 自动保存到相册
        VIDEO,      // 视频类型: 自动保存到相册
        AUTO        // 自动检测: 根据URL后缀判断文件类型，下载后视为MediaType.IMAGE或MediaType.VIDEO接下来的流程
    }

    // 任务状态枚举
    public enum TaskStatus {
        /**
         * Set by the DownloadTask constructor; startBatchDownload submits only tasks in this
         * state.
         */
        PENDING,        // 等待开始
        DOWNLOADING,    // 下载中
        COMPLETED,      // 下载完成
        FAILED,         // 下载失败
        /**
         * Set only by cancelDownload, and processTask leaves it in place even when the interrupted
         * download throws.
         */
        CANCELLED       // 已取消
    }

    // 单例实例
    private static Downloader instance;

    // 下载进度回调接口(单个任务的回调在UI主线程执行)
    public interface DownloadListener {
        void onTaskStarted(DownloadTask task);                              // 任务开始
        void onTaskProgress(DownloadTask task);                             // 任务进度更新
        /**
         * The second argument is the display name given to the MediaStore entry, not a file system
         * path.
         */
        void onTaskCompleted(DownloadTask task, String savedPath);          // 任务完成
        void onTaskFailed(DownloadTask task, String error);                 // 任务失败
        /**
         * overallProgress is the mean of every task's progress in the range 0 to 1; completed
         * counts only COMPLETED tasks, while total counts every task in the map.
         */
        void onBatchProgress(float overallProgress, int completed, int total); // 批量进度
        /**
         * Runs on the main thread once per started batch, or directly on the caller's thread when
         * startBatchDownload finds nothing pending.
         */
        void onAllTasksCompleted();                                         // 所有任务完成
    }

    // 核心成员变量
    private int maxConcurrent = 3;                                          // 最大并发下载数
    /**
     * Starts with three threads; setMaxConcurrentDownloads replaces the pool rather than resizing
     * it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(maxConcurrent); // 线程池
    /**
     * Keyed by the random taskId and keeps finished, failed and cancelled tasks until
     * clearAllTasks, so batch figures still count them.
     */
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>(); // 任务映射
    private DownloadListener listener;                                       // 回调监听器
    /**
     * A key here marks a task as already submitted, and startBatchDownload uses it to avoid
     * submitting a task twice.
     */
    private final ConcurrentHashMap<String, Future<?>> futures = new ConcurrentHashMap<>(); // 任务Future映射
    /**
     * Holds the last value sent to onBatchProgress and is the baseline for the change threshold in
     * updateBatchProgress.
     */
    private float batchProgress = 0.0f;                                     // 批量下载进度
    private volatile boolean allReported;                                   // this batch's completion already reported

    // 单例获取方法
    public static synchronized Downloader getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    // 私有构造函数
    private Downloader() {}

    // 根据URL后缀判断媒体类型
    private MediaType mediaTypeFor(String url) {
        if (url == null) return MediaType.IMAGE;
        String l = url.toLowerCase();
        if (l.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)$")) return MediaType.IMAGE;
        if (l.matches(".*\\.(mp4|mov|avi|mkv|3gp|wmv|flv)$")) return MediaType.VIDEO;
        // Anything unmatched, including URLs with no extension, is downloaded as an image.
        return MediaType.IMAGE;
    }

    // 下载图片到相册
    private void downloadImage(Context context, DownloadTask task) throws Exception {
        // A new client with OkHttp's default timeouts is built for each image.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(task.url).build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // This is not an IOException, so it passes the catch below unchanged and reaches
                // processTask.
                throw new Exception("服务器错误: " + response.code() + " - " + task.url);
            }

            ResponseBody body = response.body();
            if (body == null) {
                throw new Exception("响应体为空 - " + task.url);
            }

            // Images report only fixed steps: 0.5 once the response arrives and 1.0 after saving,
            // with no byte-level progress.
            task.progress = 0.5f;
            postProgress(task);

            // The whole image is decoded into memory; null means the bytes are not a format
            // BitmapFactory can decode.
            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
            if (bitmap == null) {
                throw new Exception("无法解码图片数据 - " + task.url);
            }

            // An explicit fileName wins; otherwise the last URL path segment is used, or a
            // timestamp name.
            String fileName = task.fileName != null ? task.fileName : generateFileName(task.url, MediaType.IMAGE);
            // The bitmap is re-encoded as JPEG whatever format the server sent.
            boolean ok = saveImageToGallery(context, bitmap, fileName);
            if (!ok) {
                throw new Exception("图片保存到相册失败 - " + task.url);
            }

            task.progress = 1.0f;
            task.status = TaskStatus.COMPLETED;
            // The status is set before the post, so the listener already sees COMPLETED.
            postCompleted(task, fileName);
            bitmap.recycle();

        } catch (IOException e) {
            // Network and stream errors are rewrapped with the URL so the listener receives a
            // single message string.
            throw new Exception("网络错误: " + e.getMessage() + " - " + task.url);
        }
    }

    // 实际处理单个任务
    private void processTask(Context context, DownloadTask task) {
        // Runs on a pool thread. Every exception of a task not cancelled ends in FAILED with its
        // message, and finishIfDone runs on the main thread whatever the outcome.
        task.status = TaskStatus.DOWNLOADING;
        // All callbacks go through the main Looper's queue in posting order, so onTaskStarted
        // arrives before this task's progress callbacks.
        postStarted(task);

        // AUTO is resolved here for each run only; task.mediaType itself stays AUTO.
        MediaType type = task.mediaType == MediaType.AUTO ? mediaTypeFor(task.url) : task.mediaType;

        try {
            switch (type) {
                case IMAGE:
                    downloadImage(context, task);
                    break;
                case VIDEO:
                    downloadVideo(context, task);
                    break;
                default:
                    throw new Exception("不支持的媒体类型: " + task.url);
            }
        } catch (Exception e) {
            // A cancel interrupts the worker, so the call may throw; the task stays CANCELLED.
            if (task.status != TaskStatus.CANCELLED) {
                task.status = TaskStatus.FAILED;
                task.errorMessage = e.getMessage();
                postFailed(task, task.errorMessage);
            }
        }

        // Posted after the task's own callbacks, so the main thread runs it after them.
        runOnMainThread(this::finishIfDone);
    }

    // 下载视频到相册
    private void downloadVideo(Context context, DownloadTask task) throws Exception {
        // Videos use longer timeouts; the 60 second read timeout applies to each read, not to the
        // whole transfer.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(task.url).build();
        File tempFile = null;
        FileOutputStream fileOutputStream = null;

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("服务器错误: " + response.code() + " - " + task.url);
            }

            ResponseBody body = response.body();
            if (body == null) {
                throw new Exception("响应体为空 - " + task.url);
            }

            long contentLength = body.contentLength();
            InputStream inputStream = body.byteStream();

            String fileName = task.fileName != null ? task.fileName : generateFileName(task.url, MediaType.VIDEO);
            // The video is staged in the app's cache directory under its final name before being
            // copied to the gallery.
            tempFile = new File(context.getCacheDir(), fileName);
            fileOutputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[4096];
            int read;
            long downloaded = 0;

            // Cancellation is checked once per chunk of up to 4096 bytes; on cancel the partial
            // file is deleted and no completion is posted.
            while ((read = inputStream.read(buffer)) != -1) {
                if (task.status == TaskStatus.CANCELLED) {
                    fileOutputStream.close();
                    inputStream.close();
                    tempFile.delete();
                    return;
                }

                downloaded += read;
                fileOutputStream.write(buffer, 0, read);

                // contentLength is -1 when the server sends no length, and then progress stays at
                // 0 until the 0.95 step.
                if (contentLength > 0) {
                    // The download fills 0 to 0.9, leaving room for the save step; 2,000,000 of
                    // 4,000,000 bytes gives 0.5 × 0.9 = 0.45.
                    task.progress = (float) downloaded / (float) contentLength * 0.9f;
                    postProgress(task);
                }
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // 0.95 marks the transfer as finished, with the copy into MediaStore still to come.
            task.progress = 0.95f;
            postProgress(task);

            boolean ok = saveVideoToGallery(context, tempFile, fileName);
            // The cached copy is deleted whether or not the save succeeded.
            tempFile.delete();

            if (!ok) {
                throw new Exception("视频保存到相册失败 - " + task.url);
            }

            task.progress = 1.0f;
            task.status = TaskStatus.COMPLETED;
            postCompleted(task, fileName);

        } catch (IOException e) {
            // A failed read or write leaves no open stream and no partial file in the cache.
            if (fileOutputStream != null) fileOutputStream.close();
            if (tempFile != null) tempFile.delete();
            throw new Exception("网络错误: " + e.getMessage() + " - " + task.url);
        }
    }

    // 生成文件名: 优先使用URL路径最后一段,否则使用带时间戳的文件名
    private String generateFileName(String url, MediaType type) {
        // The timestamp is computed up front but used only by the fallback names below.
        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            // A malformed URL throws and is swallowed, which leads to the fallback name.
            URL u = new URL(url);
            String path = u.getPath();
            String lastSegment = path.substring(path.lastIndexOf('/') + 1);
            if (!lastSegment.isEmpty()) return lastSegment;
        } catch (Exception ignored) {}
        switch (type) {
            case IMAGE: return "image_" + timestamp + ".jpg";
            case VIDEO: return "video_" + timestamp + ".mp4";
            default: return "media_" + timestamp;
        }
    }

    // 根据文件扩展名获取MIME类型
    private String mimeTypeOf(File file) {
        // The MIME type comes from the staged file's extension.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".mov")) return "video/quicktime";
        if (name.endsWith(".avi")) return "video/x-msvideo";
        if (name.endsWith(".mkv")) return "video/x-matroska";
        if (name.endsWith(".3gp")) return "video/3gpp";
        // Unlisted extensions, including .wmv and .flv, fall back to video/mp4.
        return "video/mp4";
    }

    // 保存图片到系统相册(MediaStore 兼容 Android Q+)
    private boolean saveImageToGallery(Context context, Bitmap bitmap, String displayName) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // From Android Q the entry is marked pending while its data is written; pending is
            // cleared only after the write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                // From Android Q the entry is placed in the shared Pictures folder.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }

            // Insert creates an empty entry and returns its Uri, or null when the provider refuses
            // it.
            Uri uri = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;

            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null) return false;
                // Quality 100 is the highest JPEG setting; the result is returned after the
                // pending flag is cleared.
                boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The values are cleared so that the update changes only IS_PENDING.
                values.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    context.getContentResolver().update(uri, values, null, null);
                }
                return ok;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 保存视频到系统相册(MediaStore 兼容 Android Q+)
    private boolean saveVideoToGallery(Context context, File videoFile, String displayName) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeTypeOf(videoFile));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                // From Android Q the entry is placed in the shared Movies folder.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            }

            Uri uri = context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;

            try (InputStream in = new FileInputStream(videoFile);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null) return false;

                byte[] buffer = new byte[4096];
                int read;
                // Copies the staged file into the entry in chunks of up to 4096 bytes until read
                // returns -1.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                values.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    context.getContentResolver().update(uri, values, null, null);
                }
            }
            // Returns true only if nothing threw; any exception is logged and becomes false, which
            // makes downloadVideo throw.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 更新批量下载进度
    private void updateBatchProgress() {
        // Runs on the main thread, called from the notify methods and finishIfDone.
        float newProgress = computeProgress();
        // Small changes are not reported: with 4 tasks, one task moving from 0.45 to 0.46 shifts
        // the mean by 0.0025, which exceeds 0.001 and is sent.
        if (Math.abs(newProgress - batchProgress) > 0.001f) {
            batchProgress = newProgress;
            int completed = getCompletedTaskCount();
            int total = tasks.size();
            if (listener != null) {
                listener.onBatchProgress(batchProgress, completed, total);
            }
        }
    }

    // 添加基于Json数组的下载任务
    public List<String> addTasksFromJsonArray(JSONArray urlArray) throws JSONException {
        List<String> taskIds = new ArrayList<>();
        for (int i = 0; i < urlArray.length(); i++) {
            String url = urlArray.getString(i);
            // Blank entries are skipped, so positions in the returned id list need not match
            // positions in the array.
            if (url != null && !url.trim().isEmpty()) {
                // No file name is given, so one is generated when the task runs.
                DownloadTask task = new DownloadTask(url.trim(), MediaType.AUTO, null);
                // URLs are not deduplicated; the same URL twice creates two independent tasks.
                tasks.put(task.taskId, task);
                taskIds.add(task.taskId);
            }
        }
        return taskIds;
    }

    // 添加下载任务(使用默认AUTO类型)
    public List<String> addTasksFromUrlArray(String[] urls) {
        return addTasksFromUrlArray(urls, MediaType.AUTO);
    }

    // 添加下载任务(可指定媒体类型)
    public List<String> addTasksFromUrlArray(String[] urls, MediaType mediaType) {
        List<String> taskIds = new ArrayList<>();
        // A null array yields an empty list and adds nothing.
        if (urls == null) return taskIds;
        for (String url : urls) {
            if (url != null && !url.trim().isEmpty()) {
                DownloadTask task = new DownloadTask(url.trim(), mediaType, null);
                tasks.put(task.taskId, task);
                taskIds.add(task.taskId);
            }
        }
        return taskIds;
    }

    // 开始批量下载(只启动等待中的任务)
    public void startBatchDownload(Context context, DownloadListener listener) {
        // The new listener also receives callbacks from tasks still running from an earlier call.
        this.listener = listener;
        this.batchProgress = 0.0f;
        this.allReported = false;

        List<DownloadTask> pending = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            // A task already submitted stays PENDING while it waits in the pool's queue.
            if (task.status == TaskStatus.PENDING && !futures.containsKey(task.taskId)) {
                pending.add(task);
            }
        }

        // With nothing to start, completion is reported at once on the caller's thread.
        if (pending.isEmpty()) {
            if (listener != null) listener.onAllTasksCompleted();
            return;
        }

        for (DownloadTask task : pending) {
            // Workers use the captured Context for the cache directory and the content resolver.
            Future<?> future = executor.submit(() -> runTask(context, task));
            futures.put(task.taskId, future);
        }
    }

    // 任务执行完成/失败后检查是否全部完成
    private void finishIfDone() {
        // A task counts as done when it is COMPLETED, FAILED or CANCELLED.
        boolean allDone = true;
        for (DownloadTask t : tasks.values()) {
            if (t.status != TaskStatus.COMPLETED &&
                    t.status != TaskStatus.FAILED &&
                    t.status != TaskStatus.CANCELLED) {
                allDone = false;
                break;
            }
        }
        if (allDone && !allReported) {
            // Runs on the main thread after the callbacks already posted for the last task; only
            // the first call that sees every task done reports it.
            allReported = true;
            if (listener != null) listener.onAllTasksCompleted();
            updateBatchProgress();
        } else {
            // Batch progress is refreshed whether or not the batch has finished.
            updateBatchProgress();
        }
    }

    // 包装方法用于执行下载任务(供Future调用)
    private void runTask(Context context, DownloadTask task) {
        processTask(context, task);
    }

    // 取消指定任务的下载
    public void cancelDownload(String taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            // The status is set before the future is cancelled, so processTask's catch sees
            // CANCELLED when the interrupt makes the download throw.
            task.status = TaskStatus.CANCELLED;
            Future<?> f = futures.get(taskId);
            // cancel(true) interrupts a running worker; a task cancelled while still queued never
            // reaches processTask and posts no callbacks.
            if (f != null && !f.isDone()) {
                f.cancel(true);
            }
        }
    }

    // 取消所有下载任务
    public void cancelAllDownloads() {
        // Iterating the concurrent map's key set allows tasks to be added or removed while the
        // loop runs.
        for (String id : tasks.keySet()) {
            cancelDownload(id);
        }
    }

    // 向主线程发送进度更新(updateBatchProgress在主线程触发)
    private void postProgress(DownloadTask task) {
        // Without a listener nothing is posted, but task.progress is still updated for polling.
        if (listener != null) {
            runOnMainThread(() -> notifyProgress(task));
        }
    }

    // 向主线程发送任务开始通知
    private void postStarted(DownloadTask task) {
        if (listener != null) {
            runOnMainThread(() -> notifyStarted(task));
        }
    }

    // 向主线程发送任务完成通知
    private void postCompleted(DownloadTask task, String path) {
        if (listener != null) {
            runOnMainThread(() -> notifyCompleted(task, path));
        }
    }

    // 向主线程发送任务失败通知
    private void postFailed(DownloadTask task, String error) {
        if (listener != null) {
            runOnMainThread(() -> notifyFailed(task, error));
        }
    }

    // 在主线程执行任务
    private void runOnMainThread(Runnable r) {
        // A Handler on the main Looper runs posted work in the order it was posted.
        new Handler(Looper.getMainLooper()).post(r);
    }

    // 主线程回调: 任务开始通知
    private void notifyStarted(DownloadTask task) {
        listener.onTaskStarted(task);
        updateBatchProgress();
    }

    // 主线程回调: 任务进度更新通知
    private void notifyProgress(DownloadTask task) {
        listener.onTaskProgress(task);
        updateBatchProgress();
    }

    // 主线程回调: 任务完成通知
    private void notifyCompleted(DownloadTask task, String path) {
        listener.onTaskCompleted(task, path);
        updateBatchProgress();
    }

    // 主线程回调: 任务失败通知
    private void notifyFailed(DownloadTask task, String error) {
        listener.onTaskFailed(task, error);
        updateBatchProgress();
    }

    // 获取指定任务的当前状态
    public DownloadTask getTaskStatus(String taskId) {
        // Returns the live task object, which worker threads keep updating.
        return tasks.get(taskId);
    }

    public List<DownloadTask> getAllTasks() {
        // The list is a snapshot, but its elements are the same live task objects.
        return new ArrayList<>(tasks.values());
    }

    public int getCompletedTaskCount() {
        int completed = 0;
        for (DownloadTask t : tasks.values()) {
            if (t.status == TaskStatus.COMPLETED) completed++;
        }
        return completed;
    }

    public int getFailedTaskCount() {
        int failed = 0;
        for (DownloadTask t : tasks.values()) {
            if (t.status == TaskStatus.FAILED) failed++;
        }
        return failed;
    }

    public int getActiveTaskCount() {
        int active = 0;
        for (DownloadTask t : tasks.values()) {
            if (t.status == TaskStatus.DOWNLOADING) active++;
        }
        return active;
    }

    // 清除所有任务和资源,准备重新开始下载
    public void clearAllTasks() {
        // Tasks are cancelled first so running workers see CANCELLED, and only then are the maps
        // emptied.
        cancelAllDownloads();
        tasks.clear();
        futures.clear();
        batchProgress = 0.0f;
    }

    // 设置最大并发下载数
    public void setMaxConcurrentDownloads(int maxConcurrent) {
        // Values below 1 are raised to 1; for example 0 becomes a one-thread pool.
        this.maxConcurrent = Math.max(1, maxConcurrent);
        if (executor != null && !executor.isShutdown()) {
            // shutdown lets already submitted tasks finish on the old pool; only later submissions
            // use the new pool.
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(this.maxConcurrent);
    }

    // 计算当前批次下载进度
    private float computeProgress() {
        // An empty map returns 0 instead of dividing by zero.
        if (tasks.isEmpty()) return 0f;
        float sum = 0f;
        for (DownloadTask t : tasks.values()) {
            sum += t.progress;
        }
        // Failed and cancelled tasks keep the progress they reached; three tasks at 1.0, 0.45 and
        // 0 give 1.45 / 3 ≈ 0.483.
        return sum / (float) tasks.size();
    }

    // 单个下载任务的内部表示
    public static class DownloadTask {
        public String taskId;
        public String url;
        public String fileName;
        public MediaType mediaType;
        public float progress;
        public TaskStatus status;
        public String errorMessage;

        public DownloadTask(String url, MediaType mediaType, String fileName) {
            // The random UUID is the key in both maps and the id returned to callers.
            this.taskId = UUID.randomUUID().toString();
            this.url = url;
            this.mediaType = mediaType;
            this.fileName = fileName;
            this.status = TaskStatus.PENDING;
            this.progress = 0f;
        }

        public int getProgressPercent() {
            // Truncates rather than rounds: 0.456 gives 45.
            return (int)(progress * 100);
        }

        public String getProgressDescription() {
            // Shows one decimal place: 0.456 gives "45.6%".
            return String.format("%.1f%%", progress * 100);
        }
    }
}
