/*
 * Reads facts about the host app and the device for event parameters, using the application
 * context from TrackerCore. Each package-manager lookup is wrapped so that a failure is logged and
 * replaced by a fallback value (a fixed string, an empty string or 0) instead of being thrown.
 * getSignatureHash passes the first signing certificate to hashSignature, which hashes it and
 * passes the digest to toHex for conversion to uppercase hex. The OS version, locale and timezone
 * getters read platform defaults directly and have no fallback.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

public class PackageInfoUtils {

    /**
     * Resolves the user-visible label from the ApplicationInfo of the app's own package; flag 0
     * asks for no extra data.
     */
    public static String getAppName() {
        try {
            PackageManager pack = TrackerCore.getAppContext().getPackageManager();
            ApplicationInfo info = pack.getApplicationInfo(TrackerCore.getAppContext().getPackageName(), 0);
            return pack.getApplicationLabel(info).toString();
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static String getPackageName() {
        try {
            return TrackerCore.getAppContext().getPackageName();
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Uses the GET_SIGNATURES flag and the signatures field, and hashes only the first entry, so
     * an app with several signers reports just that one.
     */
    public static String getSignatureHash() {
        try {
            PackageInfo packageInfo = TrackerCore.getAppContext().getPackageManager()
                    .getPackageInfo(
                            TrackerCore.getAppContext().getPackageName(),
                            PackageManager.GET_SIGNATURES
                    );

            Signature[] signatures = packageInfo.signatures;
            // A null or empty array yields the fallback string rather than an exception.
            if (signatures == null || signatures.length == 0) return StringDecryptor.decrypt(new byte[]{}, new byte[]{});

            return hashSignature(signatures[0]);
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    /**
     * The algorithm name comes from StringDecryptor; an unknown name throws
     * NoSuchAlgorithmException, which the catch turns into the fallback.
     */
    public static String hashSignature(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            byte[] bytes = digest.digest(signature.toByteArray());
            return toHex(bytes);
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Formats each byte with the format string from StringDecryptor and uppercases it in
     * Locale.US, so the output does not depend on the device locale. An empty array gives an empty
     * string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), b).toUpperCase(Locale.US));
        }
        return builder.toString();
    }

    public static String getInstallerPackageName() {
        try {
            String installerPackageName = TrackerCore.getAppContext().getPackageManager()
                    .getInstallerPackageName(TrackerCore.getAppContext().getPackageName());
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + installerPackageName);
            // The platform returns null when the installer is unknown, and this turns it into an
            // empty string.
            return installerPackageName == null ? "" : installerPackageName;
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return "";
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo info = TrackerCore.getAppContext().getPackageManager()
                    .getPackageInfo(TrackerCore.getAppContext().getPackageName(), 0);
            // versionName can be null when the manifest sets none, and that null is returned as
            // is.
            return info.versionName;
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = TrackerCore.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(TrackerCore.getAppContext().getPackageName(), 0);

            // From API 28, getLongVersionCode also carries the major version in its upper 32 bits.
            // The int cast keeps only the lower 32 bits, so a long value of 2^32 + 5 returns 5.
            long versionCode = packageInfo.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            }
            return (int) versionCode;
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

    /**
     * Milliseconds since the epoch as reported by PackageInfo; 0 on failure.
     */
    public static long getFirstInstallTime() {
        try {
            return TrackerCore.getAppContext().getPackageManager()
                    .getPackageInfo(
                            TrackerCore.getAppContext().getPackageName(),
                            0
                    ).firstInstallTime;
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

    /**
     * Same lookup as getFirstInstallTime, reading the last update time instead, with 0 on failure.
     */
    public static long getLastUpdateTime() {
        try {
            return TrackerCore.getAppContext().getPackageManager()
                    .getPackageInfo(
                            TrackerCore.getAppContext().getPackageName(),
                            0
                    ).lastUpdateTime;
        } catch (Throwable e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Locale.toString joins language and country with an underscore, for example en_US.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Returns a zone ID such as Europe/Berlin rather than an offset.
     */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
