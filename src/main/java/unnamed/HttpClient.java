/*
 * Sends GET, form POST and body POST requests and reports each outcome through a TrackerCallback.
 * get and postForm check the URL on the caller's thread, then run their request loop on the shared
 * executor. postBody checks the URL and hands a DeferredCall to the same executor, while doPost
 * runs its loop on whichever thread calls it. Each loop makes at most four attempts, using
 * handleRetry between failed attempts and readStream for a 200 body. Any HTTP status ends a loop;
 * only thrown errors lead to another attempt.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求工具类
 * 负责处理网络请求的发送和响应处理
 */
public class HttpClient {

    /**
     * A cached pool creates a thread when none is idle and reuses idle ones, so concurrent
     * requests each get a thread instead of waiting in a queue. get, postForm and postBody all
     * share it.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Calls the callback directly, with no null check. For URL-check failures this is the caller's
     * thread; for request results it is a pool thread, or whoever called doPost.
     */
    public static void notifySuccess(String result, TrackerCallback callback) {
        callback.onSuccess(result);
    }

    public static void notifyFailure(String error, TrackerCallback callback) {
        callback.onFailure(error);
    }

    /**
     * 发送 GET 请求
     * @param url 请求 URL
     * @param callback 请求回调
     */
    public static void get(String url, TrackerCallback callback) {
        // URL 合法性检查
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL fails at once on the caller's thread, and no request is queued.
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }

        // A string of only spaces passes the check above but fails here, because isValidUrl trims
        // it.
        if (!isValidUrl(url)) {
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }
        executor.execute(() -> {
            int retryCount = 0;
            boolean success = false;

            // retryCount runs from 0 to 3, so there are at most four attempts. A throw at count 0,
            // 1 or 2 pauses one second. A throw at count 3 makes handleRetry report failure, and
            // the increment to 4 ends the loop.
            while (retryCount <= 3 && !success) {
                HttpURLConnection connection = null;
                try {
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    // The 30000 ms limit (30 seconds) applies to connecting and again to waiting
                    // on reads, so one attempt can hold a pool thread longer than 30 seconds.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}));

                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + responseCode);

                    // Only 200 counts as success. Any other status, including other 2xx codes,
                    // goes to onFailure with the code appended.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        String response = readStream(inputStream);
                        DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + response);
                        success = true;
                        notifySuccess(response, callback);
                    } else {
                        // Setting success ends the loop, so an HTTP error status is reported once
                        // and never retried.
                        success = true;
                        notifyFailure(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + responseCode, callback);
                    }

                } catch (Throwable e) {
                    // The request went through and its callback threw: it is not sent again.
                    if (success) break;
                    handleRetry(e, retryCount, callback);
                    retryCount++;
                } finally {
                    if (connection != null) {
                        // Runs after every attempt, including the one that breaks out, so each
                        // connection is released before the next one opens.
                        connection.disconnect();
                    }
                }
            }

        });
    }

    /**
     * 发送表单 POST 请求
     * @param url 请求 URL
     * @param params 表单参数
     * @param callback 请求回调
     */
    public static void postForm(String url, Map<String, Object> params, TrackerCallback callback) {
        // URL 合法性检查
        if (TextUtils.isEmpty(url)) {
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }

        if (!isValidUrl(url)) {
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }
        executor.execute(() -> {
            int retryCount = 0;
            boolean success = false;

            while (retryCount <= 3 && !success) {
                HttpURLConnection conn = null;
                try {
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}));
                    conn.setRequestProperty(StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}),
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}));
                    // Output must be enabled before getOutputStream is called. The
                    // try-with-resources below closes the stream before the response code is read.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // When encoding throws, encodeParams returns an empty array rather than
                    // failing, so the request is still sent with an empty body.
                    byte[] postData = encodeParams(params);
                    try (OutputStream os = conn.getOutputStream()) {
                        if (postData != null) {
                            os.write(postData);
                        } else {
                            DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}));
                        }
                    }

                    int responseCode = conn.getResponseCode();
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        String response = readStream(is);
                        success = true;
                        notifySuccess(response, callback);
                    } else {
                        success = true;
                        notifyFailure(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + responseCode, callback);
                    }

                } catch (Throwable e) {
                    // The request went through and its callback threw: it is not sent again.
                    if (success) break;
                    handleRetry(e, retryCount, callback);
                    retryCount++;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 发送 POST 请求
     * @param url 请求 URL
     * @param content 请求内容
     * @param headers 请求头
     * @param callback 请求回调
     */
    public static void postBody(String url, String content, Map<String, String> headers, TrackerCallback callback) {
        // URL 合法性检查
        if (TextUtils.isEmpty(url)) {
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }

        if (!isValidUrl(url)) {
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
            return;
        }
        // Only the URL check runs on the caller's thread; the DeferredCall object runs later on a
        // pool thread.
        executor.execute(new DeferredCall(url, headers, content, callback));

    }

    /**
     * Blocking POST loop that runs entirely on the calling thread, including the one-second
     * pauses. The caller can wait for four attempts plus their timeouts. The URL is not checked
     * here.
     */
    public static void doPost(String requestUrl, Map<String, String> headers, String jsonContent, TrackerCallback callback) {
        int retryCount = 0;
        boolean success = false;

        while (retryCount <= 3 && !success) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(requestUrl).openConnection();


                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod(
                        StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}));
                conn.setRequestProperty(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}),
                        StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}));
                // 设置自定义请求头
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
                conn.setDoOutput(true);
                conn.setDoInput(true);

                // 写入请求体
                byte[] input = jsonContent.getBytes(StandardCharsets.UTF_8);
                try (OutputStream os = conn.getOutputStream()) {
                    if (input != null) {
                        os.write(input);
                    } else {
                        DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                }

                // 获取响应
                int responseCode = conn.getResponseCode();
                // The log carries the attempt number retryCount + 1, so the third attempt logs 3.
                DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}) + responseCode
                        + StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}) + (retryCount + 1) + StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String response = readStream(is);
                    success = true;
                    notifySuccess(response, callback);
                } else {
                    success = true;
                    notifyFailure(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + responseCode, callback);
                }

            } catch (Throwable e) {
                // The request went through and its callback threw: it is not sent again.
                if (success) break;
                handleRetry(e, retryCount, callback);
                retryCount++;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
    /**
     * 处理请求重试
     * @param e 异常
     * @param retryCount 重试次数
     * @param callback 请求回调
     */
    public static void handleRetry(Throwable e, int retryCount, TrackerCallback callback) {
        // retryCount is the index of the attempt that just failed. From 0 to 2 it logs, pauses one
        // second and returns so the caller's loop tries again. At 3 it reports the final failure
        // instead. The literal "3" in the message matches that limit.
        if (retryCount < 3) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + (retryCount + 1) + StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + "3" + StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + e.getMessage());
            try {
                Thread.sleep(1000L);
            } catch (Throwable ie) {
                // Restores the interrupt flag that the caught exception cleared; the caller's loop
                // still goes on to its next attempt.
                Thread.currentThread().interrupt();
                DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }
        } else {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + e.getMessage());
            // This is the only path from a thrown error to onFailure, and it runs once per
            // request, after the fourth thrown attempt.
            notifyFailure(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    callback);
        }
    }

    /**
     * 编码 POST 表单参数
     * @param params 参数 Map
     * @return 编码后的字节数组
     */
    public static byte[] encodeParams(Map<String, Object> params) {
        // Builds key=value pairs joined by '&' and URL-encodes both sides. Values are turned into
        // text with String.valueOf, so a null value becomes "null". A map holding a→1 then b→"x y"
        // gives a=1&b=x+y, in the map's iteration order. An empty map gives an empty array.
        try {
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) {
                    postData.append('&');
                }

                String key = URLEncoder.encode(param.getKey(), StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
                String value = URLEncoder.encode(String.valueOf(param.getValue()), StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));

                postData.append(key).append('=').append(value);
            }
            return postData.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // The stack trace is printed only when logging is enabled; either way the caller gets
            // an empty array, never null.
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            return new byte[0];
        }
    }

    /**
     * 读取输入流内容
     * @param inputStream 输入流
     * @return 流内容字符串
     * @throws IOException IO异常
     */
    public static String readStream(InputStream inputStream) throws IOException {
        // Lines are appended without their terminators, so a body of the lines "a" and "b" comes
        // back as "ab". Closing the reader also closes the stream. An IOException propagates into
        // the caller's retry handling.
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StringDecryptor.decrypt(new byte[]{},
                new byte[]{})))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }

    /**
     * 验证 URL 合法性
     * @param url URL 字符串
     * @return 是否合法
     */
    public static boolean isValidUrl(String url) {
        // A URL passes only if it is absolute, has both a scheme and a host, and its scheme
        // exactly equals one of two fixed strings, so the check is case-sensitive. A relative path
        // has no scheme and fails. A malformed string makes the URI constructor throw, which also
        // yields false.
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if (scheme == null || host == null) {
                return false;
            }

            return scheme.equals(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{})) ||
                   scheme.equals(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}));
        } catch (Throwable e) {
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
