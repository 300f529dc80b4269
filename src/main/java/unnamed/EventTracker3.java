package unnamed;

import android.content.Context;

import java.util.Map;

/** The tracker's public face: the one tracker is EventTracker2. */
public abstract class EventTracker3 {
    /** Answers init. */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    public static EventTracker3 getInstance() {
        return EventTracker2.instance;
    }

    public abstract void init(Context context, ResultCallback callback);

    public abstract void track(String eventName);

    public abstract void track(String eventName, Map<String, Object> params);
}
