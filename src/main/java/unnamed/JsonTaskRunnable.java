/*
 * Runnable that holds a counter, a callback and a JSONObject and, when run, hands all three to
 * DeviceInfoTask.finishIfDone without adding any logic of its own.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class JsonTaskRunnable
        implements Runnable {
    public final AtomicInteger counter;
    public final DeviceInfoCollector.JsonCallback callback;
    public final JSONObject json;

    public JsonTaskRunnable(AtomicInteger counter, DeviceInfoCollector.JsonCallback callback, JSONObject json) {
        this.counter = counter;
        this.callback = callback;
        this.json = json;
    }

    @Override
    public final void run() {
        DeviceInfoTask.finishIfDone(counter, callback, json);
    }
}
