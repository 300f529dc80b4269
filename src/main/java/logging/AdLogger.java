/*
 * A thin wrapper over Log.i that fixes the tag when it is built, so callers pass only the message.
 */
package logging;

import android.util.Log;

/**
 * The adapter's logger: info lines under the adapter's tag.
 */
public class AdLogger {
    private final String tag;

    public AdLogger(String tag) {
        this.tag = tag;
    }

    public void logInfo(String message) {
        Log.i(tag, message);
    }
}
