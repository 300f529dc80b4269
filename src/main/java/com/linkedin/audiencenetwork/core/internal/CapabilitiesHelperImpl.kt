/*
 * Answers whether the app holds a given Android permission by calling checkSelfPermission. A few
 * names get SDK-dependent handling first. The nearby-devices group name resolves to its member
 * permissions on S and later, or to fine location on older SDKs. Background location and activity
 * recognition are checked only from Q. Every other name goes straight to a regular check. The
 * result is null when a permission cannot be checked on the running SDK.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler

internal class CapabilitiesHelperImpl(
    private val appContext: Context,
    private val exceptionHandler: LiUncaughtExceptionHandler
) :
    CapabilitiesHelper {
    /**
     * Returns false for an empty string or one without "permission" in it, so
     * "android.permission.CAMERA" is checked but "CAMERA" is not.
     */
    override fun isPermissionGranted(permission: String): Boolean? {
        if (permission.isEmpty() || !permission.contains(PERMISSION)) {
            return false
        }

        return when {
            permission.isNearbyDevicesPermission() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The group counts as granted when one of its permissions is.
                    NEARBY_DEVICES_PERMISSIONS.any { it.isGrantedSpecial(Build.VERSION_CODES.S) == true }
                } else {
                    // Below S, fine location is checked in place of the group.
                    ACCESS_FINE_LOCATION.isGrantedRegular()
                }
            }
            permission.isAccessBackgroundLocationPermission() || permission.isActivityRecognitionPermission() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permission.isGrantedSpecial(Build.VERSION_CODES.Q)
                } else {
                    // Returns null rather than false, which keeps this case distinct from a denied
                    // permission.
                    null
                }
            }
            else -> permission.isGrantedRegular()
        }
    }

    private fun String.isAccessBackgroundLocationPermission(): Boolean {
        return this == ACCESS_BACKGROUND_LOCATION
    }

    private fun String.isActivityRecognitionPermission(): Boolean {
        return this == ACTIVITY_RECOGNITION
    }

    private fun String.isGrantedRegular(): Boolean {
        // Used for any name not specially mapped, with no SDK gate.
        return appContext.checkSelfPermission(this) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks a permission that is only valid from minSdkIntForPermission. On an older SDK it
     * reports a non-fatal error through the exception handler and returns null. Callers in this
     * class check the SDK level first.
     */
    private fun String.isGrantedSpecial(minSdkIntForPermission: Int): Boolean? {
        return if (Build.VERSION.SDK_INT >= minSdkIntForPermission) {
            appContext.checkSelfPermission(this) == PackageManager.PERMISSION_GRANTED
        } else {
            exceptionHandler.reportNonFatalAndThrowInDebug("CapabilitiesHelperImpl", {
                "'$this.isGrantedSpecial()' method should not be called on SDKs lower than $minSdkIntForPermission"
            })
            null
        }
    }

    private fun String.isNearbyDevicesPermission(): Boolean {
        return this == NEARBY_DEVICES
    }

    companion object {
        /**
         * Substring that a permission name must contain to be checked at all.
         */
        private const val PERMISSION = "permission"
        private const val NEARBY_DEVICES = "android.permission-group.NEARBY_DEVICES"
        private val NEARBY_DEVICES_PERMISSIONS = listOf(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.UWB_RANGING",
            "android.permission.NEARBY_WIFI_DEVICES"
        )
        private const val ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION"
        private const val ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"
        private const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    }
}
