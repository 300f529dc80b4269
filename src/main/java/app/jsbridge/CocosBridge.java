/*
 * Acts as the single shared link between the Android side and the Cocos2d-x JavaScript game. Java
 * reaches the game by building a call to a global JS function with a JSON string argument.
 * invoke() evaluates that call on the GL thread, and drops it unless GameState reports the game
 * ready. init() must run first: it stores the context and activity, starts the Adjust tracker,
 * creates the GameState and limits the downloader to three parallel downloads. Image and video
 * saving checks storage permission, queues downloads and reports batch progress and completion
 * back to JS. The client-ready callbacks send the app version name and attribution data.
 */
package app.jsbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adjust.sdk.AdjustAttribution;
import com.pz.bolts.and.AppActivity;

import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsReporter;
import app.belreno.Downloader;
import app.belreno.AppLogger;
import app.belreno.StoragePermissions;
import tracking.AdjustTracker;

public class CocosBridge {
    /**
     * Created on the first getInstance call, without locking.
     */
    private static CocosBridge instance;
    private Context context;
    private AppActivity activity;
    private GameState gameState;

    private CocosBridge() {
    }

    public static CocosBridge getInstance() {
        if (instance == null) {
            instance = new CocosBridge();
        }
        return instance;
    }

    public void init(Context context, AppActivity activity) {
        this.context = context;
        this.activity = activity;
        AdjustTracker.getInstance().init(this.context);
        this.gameState = new GameState();
        Downloader.getInstance().setMaxConcurrentDownloads(3);
    }

    public GameState getGameState() {
        return this.gameState;
    }

    public void invoke(String script) {
        // Returns without evaluating anything when init has not run or the game has not been
        // marked ready.
        if (gameState == null || !gameState.isGameReady()){
            AppLogger.e("cocos还未\ufffd\ufffd");
            return;
        }
        // The script runs on the GL thread. Any exception there is logged and not passed back to
        // the caller.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
            }
        });
    }

    public void gameOpen() {

    }

    /**
     * Before init the GameState is null, so only the tracker is told.
     */
    public void onResume() {
        AdjustTracker.getInstance().onResume();
        if (this.gameState != null) {
            this.gameState.onResume();
        }
    }

    public void onPause() {
        AdjustTracker.getInstance().onPause();
        if (this.gameState != null) {
            this.gameState.onPause();
        }
    }

    public void onDestroy() {
        AnalyticsReporter.getInstance().logEventExit();
    }

    public void saveImg(JSONArray jsonArray) throws JSONException {
        // Without permission, a request with code 100 is made and this call does nothing further.
        if (!StoragePermissions.hasStoragePermission(context)) {
            StoragePermissions.requestStoragePermission(this.activity, 100);
            return;
        }
        // Tasks from the array are added to the shared downloader before the batch starts.
        Downloader.getInstance().addTasksFromJsonArray(jsonArray);
        Downloader.getInstance().startBatchDownload(context, new Downloader.DownloadListener() {
            @Override
            public void onTaskStarted(Downloader.DownloadTask task) {
                AppLogger.i("\ufffd始下载图\ufffd");
            }

            @Override
            public void onTaskProgress(Downloader.DownloadTask task) {
                AppLogger.i("单个图片下载\ufffd..." + task.progress);
            }

            @Override
            public void onTaskCompleted(Downloader.DownloadTask task, String filePath) {
                // 处理单个下载完成
                AppLogger.i("单个图片下载完成");
            }

            @Override
            public void onTaskFailed(Downloader.DownloadTask task, String error) {
                AppLogger.i("单个图片下载失败");
            }

            @Override
            public void onBatchProgress(float progress, int completedTasks, int totalTasks) {
                // 处理批量进度更新
                AppLogger.i("\ufffd有图片下载进度：completed\ufffd" + completedTasks + ",total:" + totalTasks);
                JSONObject jsonObject = new JSONObject();
                // If building the JSON fails, res stays empty and the JS callback is still called
                // with an empty string.
                String res = "";
                try {
                    jsonObject.put("key", "progress");
                    jsonObject.put("value", progress);
                    res = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.e("onBatchProgress JSONException:" + e.getMessage());
                }
                // Example: progress 0.5 gives
                // jsbridge_downloadpicback('{"key":"progress","value":0.5}').
                String script = "jsbridge_downloadpicback('" + res + "')";
                invoke(script);
            }

            @Override
            public void onAllTasksCompleted() {
                // 处理全部完成
                AppLogger.i("\ufffd有图片下载完\ufffd");
                JSONObject jsonObject = new JSONObject();
                String res = "";
                try {
                    jsonObject.put("key", "complete");
                    // Completion is reported as {"key":"complete","value":1} through the same JS
                    // function as progress.
                    jsonObject.put("value", 1);
                    res = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.e("onBatchProgress JSONException:" + e.getMessage());
                }
                String script = "jsbridge_downloadpicback('" + res + "')";
                invoke(script);
            }
        });
    }

    public void saveVideo(String data) throws JSONException {
        if (!StoragePermissions.hasStoragePermission(context)) {
            StoragePermissions.requestStoragePermission(this.activity, 100);
            return;
        }
        // data must be a JSON array string. A parse failure throws JSONException to the caller,
        // but only once permission is held.
        JSONArray jsonArray = new JSONArray(data);
        Downloader.getInstance().addTasksFromJsonArray(jsonArray);
        Downloader.getInstance().startBatchDownload(context, new Downloader.DownloadListener() {
            @Override
            public void onTaskStarted(Downloader.DownloadTask task) {

            }

            @Override
            public void onTaskProgress(Downloader.DownloadTask task) {
                AppLogger.i("单个视\ufffd下载中..." + task.progress);
            }

            @Override
            public void onTaskCompleted(Downloader.DownloadTask task, String filePath) {
                // 处理单个下载完成
                AppLogger.i("单个视\ufffd下载完\ufffd");
            }

            @Override
            public void onTaskFailed(Downloader.DownloadTask task, String error) {
                AppLogger.i("单个视\ufffd下载失\ufffd");
            }

            @Override
            public void onBatchProgress(float progress, int completedTasks, int totalTasks) {
                // 处理批量进度更新
                JSONObject jsonObject = new JSONObject();
                String res = "";
                try {
                    jsonObject.put("key", "progress");
                    jsonObject.put("value", progress);
                    res = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.e("onBatchProgress JSONException:" + e.getMessage());
                }
                // Uses the same message shapes as the image path, sent to
                // jsbridge_downloadvideoback.
                String script = "jsbridge_downloadvideoback('" + res + "')";
                invoke(script);
            }

            @Override
            public void onAllTasksCompleted() {
                // 处理全部完成
                JSONObject jsonObject = new JSONObject();
                String res = "";
                try {
                    jsonObject.put("key", "complete");
                    jsonObject.put("value", 1);
                    res = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.e("onBatchProgress JSONException:" + e.getMessage());
                }
                String script = "jsbridge_downloadvideoback('" + res + "')";
                invoke(script);
            }
        });
    }

    public void invokeBelreNo(String url, String localUrl) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", url);
        jsonObject.put("localPath", localUrl);
        // The JSON is escaped so quotes or backslashes in either path cannot end the JS string
        // literal early.
        String script = "jsbridge_preloadvideoback('" + escapeJsString(jsonObject.toString()) + "')";
        AppLogger.i("run back:" + script);
        invoke(script);
    }

    public void runClientReadyback(String agency) {
        // Skipped only when a GameState exists and is not ready. When it is null, the call goes
        // ahead and invoke drops it.
        if (getGameState() != null && !getGameState().isGameReady()) {
            AppLogger.e("android not ready!");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String clientInfo = "";

        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                jsonObject.put("versionCode", packageInfo.versionName);
            }

            JSONObject topOnObject = new JSONObject();
            // An agency of "0" is reported as Organic; any other value, null included, is reported
            // as Test.
            topOnObject.put("network", Objects.equals(agency, "0") ? "Organic" : "Test");
            jsonObject.put("attribution", topOnObject);
            clientInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e("JSONException:" + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLogger.e("NameNotFoundException:" + e.getMessage());
        }
        // If the version lookup or the JSON step fails, clientInfo stays empty and an empty string
        // is still sent.
        String script = "jsbridge_clientreadyback('" + escapeJsString(clientInfo) + "')";
        AppLogger.i("run back:" + script);
        invoke(script);
    }
    public void runClientReadyback(AdjustAttribution attribution) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If building fails, the empty object is kept and still sent as the attribution.
            jsonObject = this.buildAttributionJson(attribution);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e("buildAttributionJson JSONException:" + e.getMessage());
        }
        this.runClientReadyback(jsonObject);
    }

    public void runClientReadyback(JSONObject attributionJson) {
        if (getGameState() != null && !getGameState().isGameReady()) {
            AppLogger.e("android not ready!");
            return;
        }

        AppLogger.i("pass check!!!");
        JSONObject jsonObject = new JSONObject();
        String clientInfo = "";

        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                jsonObject.put("versionCode", packageInfo.versionName);
            }

            // A null attributionJson is sent as an empty object.
            jsonObject.put("attribution", attributionJson != null ? attributionJson : new JSONObject());
            clientInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e("JSONException:" + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLogger.e("NameNotFoundException:" + e.getMessage());
        }
        String script = "jsbridge_clientreadyback('" + escapeJsString(clientInfo) + "')";
        AppLogger.i("run back:" + script);
        invoke(script);
    }

    private JSONObject buildAttributionJson(AdjustAttribution attribution) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // When no attribution is available, only network Organic is sent.
        if (attribution == null) {
            jsonObject.put("network", "Organic");
            return jsonObject;
        }

        // org.json's put with a null value removes the key, so fields the attribution lacks are
        // left out of the object.
        jsonObject.put("trackerToken", attribution.trackerToken);
        jsonObject.put("trackerName", attribution.trackerName);
        jsonObject.put("network", attribution.network);
        jsonObject.put("campaign", attribution.campaign);
        jsonObject.put("adgroup", attribution.adgroup);
        jsonObject.put("creative", attribution.creative);
        jsonObject.put("clickLabel", attribution.clickLabel);
        jsonObject.put("costType", attribution.costType);
        jsonObject.put("costCurrency", attribution.costCurrency);
        jsonObject.put("fbInstallReferrer", attribution.fbInstallReferrer);

        return jsonObject;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again.
        // Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
