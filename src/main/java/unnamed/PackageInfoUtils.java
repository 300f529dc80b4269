package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

public class PackageInfoUtils {

    public static String getAppName() {
        try {
            PackageManager pack = SdkContext.getContext().getPackageManager();
            ApplicationInfo info = pack.getApplicationInfo(SdkContext.getContext().getPackageName(), 0);

            String name = pack.getApplicationLabel(info).toString();
            return name;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringCipher.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static String getPackageName() {
        try {
            return SdkContext.getContext().getPackageName();
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringCipher.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static String getSignatureHash() {
        try {
            PackageInfo packageInfo = SdkContext.getContext().getPackageManager()
                    .getPackageInfo(
                            SdkContext.getContext().getPackageName(),
                            PackageManager.GET_SIGNATURES
                    );

            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) return StringCipher.decrypt(new byte[]{}, new byte[]{});

            return hashSignature(signatures[0]);
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringCipher.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static String hashSignature(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            byte[] bytes = digest.digest(signature.toByteArray());
            return toHex(bytes);
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringCipher.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(StringCipher.decrypt(new byte[]{}, new byte[]{}), b).toUpperCase(Locale.US));
        }
        return builder.toString();
    }

    public static String getInstallerPackageName() {
        try {
            String installerPackageName = SdkContext.getContext().getPackageManager()
                    .getInstallerPackageName(SdkContext.getContext().getPackageName());
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) + installerPackageName);
            return installerPackageName == null ? "" : installerPackageName;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return "";
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo info = SdkContext.getContext().getPackageManager()
                    .getPackageInfo(SdkContext.getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return StringCipher.decrypt(new byte[]{}, new byte[]{});
        }
    }

    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = SdkContext.getContext()
                    .getPackageManager()
                    .getPackageInfo(SdkContext.getContext().getPackageName(), 0);

            long versionCode = packageInfo.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            }
            return (int) versionCode;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

    public static long getFirstInstallTime() {
        try {
            return SdkContext.getContext().getPackageManager()
                    .getPackageInfo(
                            SdkContext.getContext().getPackageName(),
                            0
                    ).firstInstallTime;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

    public static long getLastUpdateTime() {
        try {
            return SdkContext.getContext().getPackageManager()
                    .getPackageInfo(
                            SdkContext.getContext().getPackageName(),
                            0
                    ).lastUpdateTime;
        } catch (Throwable e) {
            Logger.error(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.toString());
            return 0;
        }
    }

}
