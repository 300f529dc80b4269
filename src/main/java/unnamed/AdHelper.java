package unnamed;

public abstract class AdHelper {
    public static void init(AdConfig config) {}

    /** After an ad closes: its callbacks are told it is hidden. */
    public static void process(AdCallbacks callbacks) {
        callbacks.onHide();
    }
}
