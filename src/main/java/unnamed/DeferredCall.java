/*
 * Holds the url, headers, body and callback of one POST so it can run later as a Runnable, where
 * run passes them unchanged to HttpClient.doPost.
 */
package unnamed;

import java.util.Map;

public final class DeferredCall implements Runnable {
    public final String url;
    public final Map<String, String> headers;
    public final TrackerCallback cb;

    public final String body;

    /**
     * The argument order is url, headers, body, callback, which is the same order doPost takes
     * them in.
     */
    public DeferredCall(String url, Map<String, String> headers, String body, TrackerCallback cb) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.cb = cb;
    }

    @Override
    public final void run() {
        HttpClient.doPost(url, headers, body, cb);
    }
}
