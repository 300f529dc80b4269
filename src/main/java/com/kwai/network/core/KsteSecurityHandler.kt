/*
 * Implements the SecurityRequest hooks that sign and encrypt network traffic. encryptUrl rewrites
 * known endpoint paths to their signed variants, encrypt and decrypt pass payloads through
 * SecurityCrypto, and isKsteEnabled gates all of it. The gate depends on two counters, one for
 * local encrypt or decrypt errors and one for server verification errors; reaching 3 on either
 * turns signing off. Only a successful onInitComplete clears the local count, and only
 * onServiceVerifySuccess clears the server count. Init failures, local errors and server
 * verification errors are also reported to the network event tracker.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager

import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.HashMap

class KsteSecurityHandler : SecurityRequest {
  private val tag = "KSTESecurityRequest"
  private var serverErrorCount = 0
  // starts above the limit, so KSTE stays off until init completes successfully
  private var localErrorCount = 4
  /**
   * Keyed by last path segment, so /any/prefix/getSdkAd?a=1 is rewritten to
   * /rest/n/adintl/KwaiNetwork/sdk/getSdkAdSig?a=1, and the scheme, host and query are kept.
   */
  private val urlReplaceMap = HashMap<String?, String>().apply {

    put(
      getPathKey("/rest/n/adintl/KwaiNetwork/sdk/getSdkAd"),
      "/rest/n/adintl/KwaiNetwork/sdk/getSdkAdSig"
    )

  }
  /**
   * Last switch value seen; isKsteEnabled compares it with the live switch config to detect
   * changes.
   */
  private var enabled = KsteSwitch.isEnabled()

  override fun getVersion(): String {
    return "1.0"
  }

  override fun onInitComplete(success: Boolean, errorMsg: String?) {
    AdLog.info(tag, "onInitComplete: $success, $errorMsg")
    if (success) {
      // Clearing the local count here is what first lets isKsteEnabled return true.
      localErrorCount = 0
    } else {
      (AllianceEventTracker.networkTracker as EventTrackerImpl).trackMessage(
        "alliance_sdk_network_init_error",
        "KSTE InitError: $errorMsg"
      )
    }
  }

  override fun encryptUrl(url: String?): String? {
    try {
      // A null or malformed url makes URI throw, which ends in the catch and returns null.
      val oldURL = URI(url)
      val path = getPathKey(oldURL.path)
      AdLog.info(tag, "getEncryptUrl: key$path")
      val newPath = urlReplaceMap[path]
      if (newPath != null) {
        val newURL = URI(
          oldURL.scheme,
          oldURL.userInfo,
          oldURL.host,
          oldURL.port,
          newPath,
          oldURL.query,
          oldURL.fragment
        )
        AdLog.info(tag, "getEncryptUrl success : Original URL: $url New URL: $newURL")
        return newURL.toString()
      }
    } catch (e: Exception) {
      AdLog.warn(tag, "getEncryptUrl error: $e")
    }
    // Null means no rewrite, whether the path is unmatched, ends in a slash or fails to parse.
    return null
  }

  override fun encrypt(encryptData: String?): ByteArray? {
    try {
      val encrypt = SecurityCrypto.cryptor.encrypt(
        ServiceManager.getContext(),
        encryptData?.toByteArray(Charsets.UTF_8)
      )
      // A null or empty result counts as a local error but is still returned to the caller.
      if (encrypt == null || encrypt.isEmpty()) {
        reportLocalError("Encrypt Empty")
      }
      AdLog.debug(tag, "doEncrypt: $encryptData")
      return encrypt
    } catch (e: Exception) {
      reportLocalError(e.message)
    }
    return null
  }

  override fun decrypt(encodeData: String?): String? {
    try {
      AdLog.debug(tag, "doDecrypt start {$encodeData}")
      val bytes = SecurityCrypto.cryptor.decrypt(ServiceManager.getContext(), AllianceUtils.decodeToBytes(encodeData))
      AdLog.info(tag, "doDecrypt done bytes.size=${bytes?.size}")
      // Empty output counts as a local error and yields null. Any Throwable caught below,
      // including Errors, does the same.
      if (bytes == null || bytes.isEmpty()) {
        reportLocalError("Decrypt Empty")
      } else {
        return String(bytes, StandardCharsets.UTF_8)
      }
    } catch (t: Throwable) {
      reportLocalError("Decrypt error: ${t.message}")
    }
    return null
  }

  override fun isKsteEnabled(): Boolean {
    val switchOn = ServiceManager.get(SwitchConfigService::class.java)
      ?.getBoolean(SwitchKeys.SWITCH_ENABLE_INIT_KSTE_TASK, false) ?: false
    // A change in the remote switch runs one KsteSwitchTask and updates the cached value, so the
    // task runs once per change, not once per call.
    if (enabled != switchOn) {
      AllianceUtils.execute(KsteSwitchTask(switchOn))
      enabled = switchOn
    }
    if (enabled) {
      AdLog.info(tag, "serverCount: $serverErrorCount localCount: $localErrorCount")
      // For example, after two local errors the count is 2 and signing stays on. A third error
      // makes it 3 and turns signing off until a successful init resets the count.
      return localErrorCount < 3 && serverErrorCount < 3
    }
    return false
  }

  override fun onServiceVerifyError(msg: String?) {
    AdLog.warn(tag, "onServiceVerifyError:$msg")
    // Counts server failures since the last verification success.
    serverErrorCount++
    (AllianceEventTracker.networkTracker as EventTrackerImpl).trackMessage(
      "alliance_sdk_network_unsign_error",
      "network_unsign_error: $msg"
    )
  }

  override fun onServiceVerifySuccess() {
    AdLog.info(tag, "onServiceVerifySuccess")
    serverErrorCount = 0
  }

  /**
   * Raises the local count toward the limit of 3 checked in isKsteEnabled.
   */
  fun reportLocalError(errMsg: String?) {
    AdLog.info(tag, "onLocalKSTEError: $errMsg")
    localErrorCount++
    (AllianceEventTracker.networkTracker as EventTrackerImpl).trackMessage(
      "alliance_sdk_network_sign_error",
      "onLocalKSTEError:$errMsg"
    )
  }

  // last path segment, or null for an empty path or one ending in "/"
  fun getPathKey(url: String?): String? {
    if (url.isNullOrEmpty() || url.endsWith("/")) return null
    var key = url
    val slash = key.lastIndexOf("/")
    // For example, /rest/n/sdk/getSdkAd gives getSdkAd; a path with no slash is returned whole.
    if (slash != -1) key = key.substring(slash + 1)
    return key
  }
}
