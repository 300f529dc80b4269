/*
 * Fixed tracker switches: tracking is always enabled, test mode is always off, logging follows
 * ConfigStore, and the dev key is read from a mutable static field.
 */
package unnamed;

/** Environment switches of the tracker. */
public class AppEnv {
    /** The AppsFlyer dev key; no file gives one. */
    public static String devKey = "";

    public static boolean isEnabled() {
        return true;
    }

    public static String getDevKey() {
        return devKey;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isLogEnabled() {
        return ConfigStore.isLogEnabled();
    }
}
