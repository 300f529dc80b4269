/*
 * Builds one JSON snapshot of device attributes from DeviceInfoCollector, Build, Locale, TimeZone
 * and runtime values, and logs it as a DEVICE_INFO event. It then starts three asynchronous
 * lookups: advertising ID, Firebase instance ID and user agent. Each success logs its value as its
 * own event, and success and error both count down a shared AtomicInteger through finishIfDone.
 * When the count reaches zero, the callback gets the same JSON object, which the lookups never
 * change. If building the JSON or starting a lookup throws, the callback gets an error text
 * instead.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DeviceInfoTask implements Runnable {

    /**
     * May be null; the error path and finishIfDone both check before calling it.
     */
    public final DeviceInfoCollector.JsonCallback callback;

    public DeviceInfoTask(DeviceInfoCollector.JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The synchronous puts run on the thread from startCollection and include the device-ID
        // hash and the CPU frequency file read.
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}),
                    DeviceInfoCollector.getDeviceId());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getAndroidId());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Build.MODEL);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Build.MANUFACTURER);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Build.DISPLAY);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getHardwareType());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getCpuAbi());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getCpuMaxFreq());
            // Counts the processors available to the VM at this moment, which can differ between
            // runs.
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Runtime.getRuntime().availableProcessors());
            // Zero here means the memory lookup failed or found no service.
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getTotalMemoryMb());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getScreenSize());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getDensityNameForDisplay());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getDensityDpi());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getScreenWidth());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getScreenHeight());
            // The scale factor is dpi / 160 as a float, e.g. 2.75 on a 440 dpi screen.
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    TrackerCore.getAppContext().getResources().getDisplayMetrics().density);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}));
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + Build.VERSION.RELEASE);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Build.VERSION.SDK_INT);
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Locale.getDefault().getLanguage());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    Locale.getDefault().getCountry());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    TimeZone.getDefault().getID());
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    DeviceInfoCollector.getSystemProperty());
            // These three keys are put with empty strings, so each is present in the object even
            // without a value.
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    "");
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    "");
            json.put(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}),
                    "");

            // Logged before the lookups start, so this event carries only the synchronous fields.
            Analytics.logEvent(Analytics.Keys.DEVICE_INFO, json);

            // The callback fires once all three asynchronous lookups below have finished
            AtomicInteger remaining = new AtomicInteger(3);
            // Every error handler runs done in finally, so a failing log call still counts toward
            // the three.
            Runnable done = () -> finishIfDone(remaining, callback, json);

            // The advertising-ID handlers run on that lookup's worker thread.
            DeviceInfoCollector.fetchAdvertisingId(new DeviceInfoCollector.ResultCallback() {
                @Override
                public void onSuccess(String aid) {
                    Analytics.logEvent(Analytics.Keys.DEVICE_INFO,
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}),
                            aid);
                    DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + aid);
                    done.run();
                }

                @Override
                public void onError(String error) {
                    try {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + error);
                    } catch (Throwable t) {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}), t.toString());
                    } finally {
                        done.run();
                    }
                }
            });

            // If Firebase is missing, onError runs at once on this thread, before the call
            // returns.
            DeviceInfoCollector.fetchInstanceId(new DeviceInfoCollector.ResultCallback() {
                @Override
                public void onSuccess(String iid) {
                    Analytics.logEvent(Analytics.Keys.DEVICE_INFO,
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}),
                            iid);
                    DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + iid);
                    done.run();
                }

                @Override
                public void onError(String error) {
                    try {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + error);
                    } catch (Throwable t) {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}), t.toString());
                    } finally {
                        done.run();
                    }
                }
            });

            // The user-agent handlers run on the main thread, so if this lookup finishes last, the
            // final callback runs there too.
            DeviceInfoCollector.fetchUserAgent(new DeviceInfoCollector.ResultCallback() {
                @Override
                public void onSuccess(String ua) {
                    Analytics.logEvent(Analytics.Keys.DEVICE_INFO,
                            StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}),
                            ua);
                    DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}) + ua);
                    done.run();
                }

                @Override
                public void onError(String error) {
                    try {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}) + error);
                    } catch (Throwable t) {
                        DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                                new byte[]{}), t.toString());
                    } finally {
                        done.run();
                    }
                }
            });

        } catch (Throwable e) {
            // Covers the JSON puts and the starting of the lookups; the error text is a decoded
            // prefix plus the exception message.
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), e.toString());
            if (callback != null) {
                callback.onError(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}) + e.getMessage());
            }
        }
    }

    /**
     * decrementAndGet is atomic, so when lookups finish on different threads at once, only one
     * caller sees zero: 3 to 2 to 1 to 0 fires on the third call only, and any later call goes
     * negative and does nothing.
     */
    public static void finishIfDone(AtomicInteger remaining, DeviceInfoCollector.JsonCallback callback, JSONObject deviceInfo) {
        if (remaining.decrementAndGet() == 0) {
            DebugLog.print(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}));
            if (callback != null) {
                callback.onSuccess(deviceInfo);
            }
        }
    }
}
