/*
 * Answers SDK initialisation: success, or failure with an error code and a message.
 */
package io.oblatec.sdk.common

interface SdkInitializationListener {
    fun onInitializationSucceed()
    fun onInitializationFailed(errorCode: Int, errorMessage: String)
}
