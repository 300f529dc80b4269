/*
 * A null answer means the permission does not exist here, as distinct from one that is refused.
 */
package com.linkedin.audiencenetwork.core

/**
 * Answers whether a permission is granted: null when it does not exist on this SDK level.
 */
interface CapabilitiesHelper {
    fun isPermissionGranted(permission: String): Boolean?
}
