/*
 * Gathers device attributes from the app context held by TrackerCore: screen metrics, size class
 * and density, CPU ABIs and frequency, total memory, Android ID and a hash-derived device ID. Most
 * getX methods only forward to a readX or computeX counterpart, so either name gives the same
 * value. Three lookups answer asynchronously through ResultCallback: the advertising ID on a
 * one-off worker thread, the user agent on the main thread through a WebView, and the Firebase app
 * instance ID through task listeners. startCollection runs DeviceInfoTask on a new thread to
 * combine these into one JSON result. Failures mostly turn into a default string, zero or a
 * generated ID instead of an exception.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DeviceInfoCollector {

    /**
     * Receives the finished device-info object from DeviceInfoTask, or an error text if building
     * it threw.
     */
    public interface JsonCallback {
        void onSuccess(JSONObject deviceInfo);
        void onError(String error);
    }

    /**
     * Answer channel for the single-value asynchronous lookups below; each lookup reports either a
     * value or an error text through it.
     */
    public interface ResultCallback {
        void onSuccess(String result);
        void onError(String error);
    }

    public static int getScreenHeight() {
        return readScreenHeight();
    }

    /**
     * Chooses between two decoded labels, so the result follows both tests in isTablet: the xlarge
     * layout class and the physical diagonal.
     */
    public static String getDeviceType() {
        return isTablet()
                ? StringDecryptor.decrypt(new byte[]{},
                new byte[]{})
                : StringDecryptor.decrypt(new byte[]{},
                new byte[]{});
    }

    public static String getCpuAbi() {
        return readCpuAbi();
    }

    public static String getDeviceId() {
        return computeDeviceId();
    }

    /**
     * Appends ten Build fields in a fixed order, each followed by a decoded separator.
     * computeDeviceId hashes this text, so reordering or adding a field changes every derived
     * device ID. A null field is appended as the text null by string concatenation.
     */
    public static String buildFingerprint() {
        return Build.BOARD + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) + Build.BRAND +
                StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}) +
                Build.DEVICE + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.DISPLAY + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.HOST + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.ID + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.MANUFACTURER + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.MODEL + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.PRODUCT + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                Build.TAGS + StringDecryptor.decrypt(new byte[]{},
                new byte[]{});
    }

    public static String getScreenSize() {
        return getScreenSizeName();
    }

    /**
     * Only the six exact standard buckets get a decoded name; any other dpi, such as 420 or 560,
     * falls to default and comes back as its number, e.g. "420".
     */
    public static String getDensityName() {
        Context ctx = TrackerCore.getAppContext();
        int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case DisplayMetrics.DENSITY_MEDIUM:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case DisplayMetrics.DENSITY_HIGH:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case DisplayMetrics.DENSITY_XHIGH:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case DisplayMetrics.DENSITY_XXHIGH:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case DisplayMetrics.DENSITY_XXXHIGH:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            default:
                return String.valueOf(densityDpi);
        }
    }

    public static int getDensityDpi() {
        return readDensityDpi();
    }

    public static int readScreenWidth() {
        Context ctx = TrackerCore.getAppContext();
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return readScreenWidth();
    }

    public static String getScreenSizeName() {
        Context ctx = TrackerCore.getAppContext();
        // The mask keeps only the size bits of screenLayout and drops the other layout flags, so
        // the switch compares just the size class; an undefined size reaches the default label.
        int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
            default:
                return StringDecryptor.decrypt(new byte[]{},
                        new byte[]{});
        }
    }

    /**
     * Joins the Android ID, a decoded separator and buildFingerprint, then hashes the text into
     * hex. The same inputs give the same ID on every call, but any exception yields
     * generateFallbackId, which differs per call.
     */
    public static String computeDeviceId() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(readAndroidId()).append(StringDecryptor.decrypt(
                    new byte[]{},
                    new byte[]{}));
            // readAndroidId catches its own errors, and a null ID is appended by StringBuilder as
            // the text null, so this step still runs when the ID lookup fails.
            sb.append(buildFingerprint());
            return hashString(sb.toString());
        } catch (Throwable e) {
            return generateFallbackId();
        }
    }

    public static String getSystemProperty() {
        return readSystemProperty();
    }

    public static String getCpuMaxFreq() {
        return readCpuMaxFreq();
    }

    public static long getTotalMemoryMb() {
        return readTotalMemoryMb();
    }

    public static String getDensityNameForDisplay() {
        return getDensityName();
    }

    public static String getAndroidId() {
        return readAndroidId();
    }

    /**
     * System.getProperty with a decoded key; an unset property gives the empty string instead of
     * null.
     */
    public static String readSystemProperty() {
        return System.getProperty(StringDecryptor.decrypt(new byte[]{},
                new byte[]{}), "");
    }

    /**
     * A device counts as a tablet if its layout class is xlarge or, failing that, if its physical
     * diagonal is at least 7 inches.
     */
    public static boolean isTablet() {
        Context ctx = TrackerCore.getAppContext();
        boolean tablet = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        // Otherwise treat a physical diagonal of at least 7 inches as a tablet
        if (!tablet) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(StringDecryptor.decrypt(
                    new byte[]{},
                    new byte[]{}))).getDefaultDisplay().getMetrics(metrics);
            // Pixels divided by dots per inch gives inches per side. Example: 1200x1920 at 240 dpi
            // gives 5 and 8 inches, sqrt(25 + 64) about 9.43, a tablet; 1080x2340 at 400 dpi gives
            // 2.7 and 5.85, sqrt(7.29 + 34.22) about 6.44, not a tablet.
            double x = Math.pow((double) metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow((double) metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            tablet = screenInches >= 7.0;
        }
        return tablet;
    }

    public static void fetchAdvertisingId(ResultCallback cb) {
        fetchAdvertisingIdAsync(cb);
    }

    public static int readScreenHeight() {
        Context ctx = TrackerCore.getAppContext();
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static void fetchInstanceId(ResultCallback cb) {
        fetchFirebaseInstanceId(cb);
    }

    /**
     * Builds a per-call ID from a decoded prefix, the current epoch milliseconds, a decoded
     * separator and a random int; Math.random() * 10000 is below 10000, so the cast gives 0 to
     * 9999.
     */
    public static String generateFallbackId() {
        return StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                System.currentTimeMillis() + StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) +
                (int) (Math.random() * 10000);
    }

    public static long readTotalMemoryMb() {
        try {
            Context ctx = TrackerCore.getAppContext();
            ActivityManager am = (ActivityManager) ctx.getSystemService(
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}));
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // Integer division turns bytes into MiB and truncates, e.g. 3,946,000,000 /
                // 1,048,576 gives 3763.
                return memoryInfo.totalMem / (1024 * 1024);
            }
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), e.toString());
        }
        // Reached when the service lookup returns null or any step throws, so 0 stands for unknown
        // memory.
        return 0;
    }

    public static int readDensityDpi() {
        Context ctx = TrackerCore.getAppContext();
        return ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the secure setting under a decoded key; if the read throws, the error is logged and a
     * decoded default is returned instead.
     */
    @SuppressLint("HardwareIds")
    public static String readAndroidId() {
        try {
            Context ctx = TrackerCore.getAppContext();
            return Settings.Secure.getString(ctx.getContentResolver(),
                    StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}));
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), e.toString());
        }
        return StringDecryptor.decrypt(new byte[]{},
                new byte[]{});
    }

    public static String getHardwareType() {
        return getDeviceType();
    }

    /**
     * Joins every supported ABI in Build's order, most preferred first; on an empty list it uses
     * the single CPU_ABI field or a decoded default if that is null.
     */
    public static String readCpuAbi() {
        if (Build.SUPPORTED_ABIS.length > 0) {
            StringBuilder abiBuilder = new StringBuilder();
            for (String abi : Build.SUPPORTED_ABIS) {
                // The separator goes in only before the second and later entries, so the result
                // has no leading separator.
                if (abiBuilder.length() > 0) {
                    abiBuilder.append(StringDecryptor.decrypt(
                            new byte[]{},
                            new byte[]{}));
                }
                abiBuilder.append(abi);
            }
            return abiBuilder.toString();
        } else {
            String cpuAbi = Build.CPU_ABI;
            return cpuAbi != null ? cpuAbi : StringDecryptor.decrypt(
                    new byte[]{},
                    new byte[]{});
        }
    }

    /**
     * Reads the first line of a file at a decoded path, parses it as a long and divides by
     * 1,000,000.0, e.g. 2841600 becomes 2.8416 before formatting. Locale.US keeps the decimal
     * separator a dot. A missing or empty file gives the decoded default; unparsable text is
     * logged, then gives the same default.
     */
    public static String readCpuMaxFreq() {
        try {
            File f = new File(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}));
            if (f.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                    String value = reader.readLine();
                    if (value != null) {
                        long hz = Long.parseLong(value.trim());
                        return String.format(Locale.US, StringDecryptor.decrypt(
                                new byte[]{},
                                new byte[]{}), hz / 1_000_000.0);
                    }
                }
            }
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), e.toString());
        }
        return StringDecryptor.decrypt(new byte[]{},
                new byte[]{});
    }

    public static void fetchAdvertisingIdAsync(ResultCallback cb) {
        // A fresh single-thread executor per call moves the blocking Play services lookup off the
        // caller's thread; the callback then runs on that worker thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Context ctx = TrackerCore.getAppContext();
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                // A null info object and an empty ID are both reported as errors; a null ID throws
                // on isEmpty and reaches the catch, which appends the exception text.
                String id = idInfo != null ? idInfo.getId() : "";
                if (!id.isEmpty()) {
                    cb.onSuccess(id);
                } else {
                    cb.onError(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}));
                }
            } catch (Throwable e) {
                cb.onError(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}) + e.toString());
            } finally {
                // Shutting down in finally ends the worker after its one task, so repeated calls
                // do not leave idle threads behind.
                executor.shutdown();
            }
        });
    }

    /**
     * WebView has to be created on the main thread, so the work is posted to the main looper and
     * the callback runs there. The WebView is destroyed as soon as the user-agent string is read.
     * The outer catch only covers failure to post.
     */
    public static void fetchUserAgent(ResultCallback cb) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Context ctx = TrackerCore.getAppContext();
                    WebView webView = new WebView(ctx);
                    String userAgent = webView.getSettings().getUserAgentString();
                    webView.destroy();
                    cb.onSuccess(userAgent);
                } catch (Throwable e) {
                    cb.onError(e.toString());
                }
            });
        } catch (Throwable e) {
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            cb.onError(e.toString());
        }
    }

    /**
     * Checks that the Firebase class is present before touching FirebaseAnalytics, so a missing
     * library gives a logged error and onError instead of a class-loading failure.
     */
    @SuppressLint("MissingPermission")
    public static void fetchFirebaseInstanceId(ResultCallback cb) {
        try {
            if (!isFirebaseAvailable()) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
                cb.onError(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
                return;
            }
            FirebaseAnalytics firebaseInstance = FirebaseAnalytics.getInstance(TrackerCore.getAppContext());
            firebaseInstance.getAppInstanceId()
                    .addOnCompleteListener(task -> {
                        // A successful task with a null result falls to the error branch, as does
                        // a cancelled task, which is unsuccessful with no exception.
                        if (task.isSuccessful() && task.getResult() != null) {
                            cb.onSuccess(task.getResult());
                        } else if (task.getException() == null) { // a failure is reported by the failure listener
                            cb.onError(StringDecryptor.decrypt(new byte[]{},
                                    new byte[]{}) +
                                    StringDecryptor.decrypt(
                                            new byte[]{},
                                            new byte[]{}));
                        }
                    })
                    .addOnFailureListener(new FailureForwarder(cb));
        } catch (Throwable e) {
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            cb.onError(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + e.getMessage());
        }
    }

    /**
     * Each call starts a raw new thread; the callback later runs on whichever thread finishes the
     * last lookup.
     */
    public static void startCollection(JsonCallback callback) {
        new Thread(new DeviceInfoTask(callback)).start();
    }

    /**
     * Null or empty input gives a fallback ID instead of a hash. Otherwise each digest byte
     * becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", and -1 masked with 0xff
     * gives "ff". The output is twice the digest length, e.g. 64 characters for 32 bytes.
     */
    public static String hashString(String input) {
        if (input == null || input.isEmpty()) {
            return generateFallbackId();
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecryptor.decrypt(
                    new byte[]{},
                    new byte[]{}));
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Throwable e) {
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            return generateFallbackId();
        }
    }

    /**
     * Prefixes decoded text to the exception message; a null message is appended as the text null.
     */
    public static void notifyError(ResultCallback callback, Exception e) {
        callback.onError(StringDecryptor.decrypt(new byte[]{},
                new byte[]{}) + e.getMessage());
    }

    /**
     * Loading the class by a decoded name tests whether the library is on the classpath; catching
     * Throwable also covers linkage errors, not only ClassNotFoundException.
     */
    public static boolean isFirebaseAvailable() {
        try {
            Class.forName(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}));
            return true;
        } catch (Throwable e) {
            if (TrackerCore.getInstance().isLogEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
