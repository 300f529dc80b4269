package unnamed;

import java.util.Map;

public final class DeferredCall implements Runnable {
    public final String name;
    public final Map params;
    public final TrackerCallback cb;

    public final String tag;

    public DeferredCall(String name, Map params, String tag, TrackerCallback cb) {
        this.name = name;
        this.params = params;
        this.tag = tag;
        this.cb = cb;
    }

    @Override
    public final void run() {
        HttpClient.doPost(name, params, tag, cb);
    }
}
