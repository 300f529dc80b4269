/*
 * The abstract entry point of the tracker. getInstance returns the TrackerCore singleton, and the
 * abstract methods define init with a result callback and tracking by name with optional params.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/** The tracker's public face: the one tracker is TrackerCore. */
public abstract class Tracker {
    /** Answers init. */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    public static Tracker getInstance() {
        return TrackerCore.instance;
    }

    public abstract void init(Context context, ResultCallback callback);

    public abstract void track(String eventName);

    public abstract void track(String eventName, Map<String, Object> params);
}
