/*
 * Builds final request URLs and applies signing and encryption. buildRequestUrl picks a host from
 * NetIdcManager when the request lists hosts. When asked, it signs the body with a MAC keyed by
 * the SDK token, then appends all params as query parameters. The host type is computed once and
 * cached, and getHostType, getCurrentHost and buildRequestUrl share it. encryptRequest swaps in an
 * encrypted URL and body from a strategy and returns the plain URL whenever a step yields nothing.
 */
package com.kwai.network.core

import android.net.Uri
import android.text.TextUtils
import androidx.annotation.NonNull
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.library.adnet.tool.Tool
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object RequestHelper {
    /**
     * The value unknown means not computed yet; getHostType replaces it on the first call and
     * never resets it.
     */
    private var hostType = "unknown"

    fun buildRequestUrl(request: Request): String {
        val defaultUriBuilder =  Uri.parse(request.url()).buildUpon()
        val defaultHost = NetIdcManager
            .getCurrentUsingHost(getHostType(), request.url())
        // The host swap needs a non-empty hosts list and a non-empty current host; otherwise the
        // parsed original URL is used.
        val uriBuilder: Uri.Builder? = if (request.hosts() != null && request.hosts().isNotEmpty() && !TextUtils.isEmpty(defaultHost)) {
            val defaultUri = defaultUriBuilder.build()
            var currentUri = defaultUri.scheme + "://" + defaultHost
            if (!TextUtils.isEmpty(defaultUri.path)) {
                currentUri += defaultUri.path
            }
            Uri.parse(currentUri).buildUpon()
        } else {
            null
        }
        val realUriBuilder = uriBuilder ?: defaultUriBuilder
        if (request is SignableRequest) {
            val signableRequest = request
            if (signableRequest.needsSign()) {
                // The body is signed through Tool.inputContent, with a null body treated as empty.
                val inputContent = Tool.inputContent(signableRequest.body() ?: "")
                val token = ServiceProvider.getSDKConfig().token ?: ""
                var returnResult = ""
                // If MAC setup or computation throws, the sign parameter is still written with the
                // empty initial result.
                try {
                    val algorithm = Tool.algorithm()
                    val mac: Mac = Mac.getInstance(algorithm)
                    mac.init(SecretKeySpec(token.toByteArray(CryptoConstants.charset), algorithm))
                    val bytes: ByteArray = mac.doFinal(inputContent.toByteArray(CryptoConstants.charset))
                    returnResult = SignHexEncoder.toHexString(bytes)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The sign goes into params before the loop below, so it is appended to the query
                // with the other parameters.
                signableRequest.getParams()!!["sign"] = returnResult
            }
        }
        val signableRequest: SignableRequest = request as SignableRequest
        if (signableRequest.getParams() != null && signableRequest.getParams()!!.size > 0) {
            for ((key, value) in signableRequest.getParams()!!) {
                // appendQueryParameter encodes each key and value and adds them in the map's
                // iteration order.
                realUriBuilder.appendQueryParameter(key, value)
            }
        }
        return realUriBuilder.toString()
    }

    fun getHostType(): String {
        if (hostType != "unknown") {
            AdLog.info("RequestServiceHelper", "inited : $hostType")
            return hostType
        }
        // white is chosen only in debug mode, with a context available and the beta-test switch on
        // in the alliance_sp_debug preferences; every other case gives api.
        hostType = if (ServiceProvider.isDebugMode() && ServiceManager.getContext() != null && SpUtils.getBoolean(
                "alliance_sp_debug",
                "alliance_key_enable_beta_test_net",
                false
            )
        ) {
            "white"
        } else {
            "api"
        }
        AdLog.info("RequestServiceHelper", "init getHostType : $hostType")
        return hostType
    }

    @NonNull
    fun getCurrentHost(): String {
        val hostType = getHostType()
        try {
            // A missing or empty entry, or an exception during lookup, makes this return an empty
            // string.
            val currentHost = NetIdcManager.currentUsingHostMap[hostType]
            AdLog.info("NetIdcManager", "currentUsingHost Type = $hostType,currentHost = $currentHost")
            if (!currentHost.isNullOrEmpty()) {
                return currentHost
            }
        } catch (e: Exception) {
            AdLog.error("NetIdcManager", "currentUsingHost error", e)
        }
        return ""
    }

    @JvmStatic
    fun encryptRequest(url: String, request: Request): String {
        // 判断配置参数是否支持KSTE，支持判断，要求加密再执行
        if (request.isEncrypted) {
            // The 1.0 strategy is looked up first, with SPACE_STRATEGY as the fallback when none
            // is found.
            var currentStrategy: SecurityRequest = NetSignManager.findStrategy("1.0") ?: NetSignManager.SPACE_STRATEGY
            // If KSTE is off for the chosen strategy, the request is sent unchanged.
            if (!currentStrategy.isKsteEnabled()) {
                return url
            }
            AdLog.info("RequestServiceHelper", "KSTE tryEncryptRequest")
            // Fall back to the default strategy when the newer one is not supported
            if (currentStrategy.isKsteEnabled()) {
                AdLog.debug("KSTESignDecryptRequestTool", "getCurrentTool newSecurityRequest")
            } else {
                AdLog.debug("KSTESignDecryptRequestTool", "getCurrentTool defaultSecurityRequest")
                currentStrategy = NetSignManager.SPACE_STRATEGY
            }
            // 实现加密
            val encodeResult = currentStrategy.encrypt(request.body())

            // Null or empty ciphertext here, or an empty encrypted URL below, returns the original
            // URL before anything on the request is changed.
            if (encodeResult == null || encodeResult.isEmpty()) {
                AdLog.warn("RequestServiceHelper", "KSTE tryEncryptRequest doEncrypt error")
                return url
            }
            // 修改url地址
            val encryptUrl = currentStrategy.encryptUrl(url)
            if (TextUtils.isEmpty(encryptUrl)) {
                AdLog.warn("RequestServiceHelper", "KSTE tryEncryptRequest getEncryptUrl error")
                return url
            }
            val signableRequest = request as SignableRequest
            // 修改请求内容
            signableRequest.setSignature(encodeResult)
            val version = currentStrategy.getVersion()
            // 修改version
            signableRequest.headers!!["SigCrypto-Version"] = version
            return encryptUrl
        }
        // 否则，使用url直接请求
        return url
    }
}
