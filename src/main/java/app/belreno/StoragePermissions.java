/*
 * Decides whether writing to shared storage needs a runtime grant and asks for it only on levels
 * where a request is possible.
 */
package app.belreno;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Storage permission for saving into the gallery. From Android 10 on, adding to MediaStore needs
 * no permission; below that WRITE_EXTERNAL_STORAGE is checked and requested.
 */
public class StoragePermissions {

    public static boolean hasStoragePermission(Context context) {
        // Below Android 6 storage permission is granted at install time, and from Android 10 on no
        // grant is needed, so both ranges answer true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // requestPermissions exists only from Android 6 on. Earlier levels get no request and no
        // callback, and the result arrives in the activity's onRequestPermissionsResult with
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }
}
