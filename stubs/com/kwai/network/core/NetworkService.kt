// Stand-in for the Kwai ad SDK's transport API: requests (URL, hosts, body, params, headers,
// signing and KSTE flags), the post service and its callback, and the callback proxy with counters.
// (Request and SecurityRequest are in Java files beside this one.)
package com.kwai.network.core

interface NetworkService {
    fun isAvailable(): Boolean = true
    fun <T> post(request: Request?, callback: Callback<T>?)
    fun getCurrentHost(): String

    interface Request : com.kwai.network.core.Request

    abstract class Callback<T> {
        abstract fun onSuccess(request: Request?, response: String)
        abstract fun onFailure(request: Request?, e: Exception?, failure: Failure)

        class Failure(val code: Int)
    }
}

/** A request that may be signed (a "sign" query param) and KSTE-encrypted (its body replaced). */
open class SignableRequest(
    private val url: String,
    private val hosts: List<String>? = null,
    private val body: String? = null,
    private val encrypted: Boolean = false,
    private val sign: Boolean = false
) : NetworkService.Request {
    val headers: MutableMap<String, String> = LinkedHashMap()
    private val params: MutableMap<String, String> = LinkedHashMap()
    /** The encrypted body, once KSTE has run. */
    var encryptedBody: ByteArray? = null

    override fun url() = url
    override fun hosts() = hosts
    override fun isEncrypted() = encrypted
    override fun body() = body
    fun needsSign() = sign
    fun getParams(): MutableMap<String, String>? = params
    fun setSignature(encrypted: ByteArray) {
        encryptedBody = encrypted
    }
}

/** A request of a type whose body is its params, as JSON. */
class SimpleNetworkRequest : NetworkService.Request {
    var type: RequestType? = null
    val params: MutableMap<String, Any?> = LinkedHashMap()

    override fun url() = ""
    override fun hosts(): List<String> = emptyList()
    override fun body() = org.json.JSONObject(params).toString()
    override fun isEncrypted() = false
}

enum class RequestType { COMMON }

open class NetworkRequest(url: String, hosts: List<String>? = null, body: String? = null, isEncrypted: Boolean = false, sign: Boolean = false) :
    SignableRequest(url, hosts, body, isEncrypted, sign)

class NetworkCallbackProxy<T>(private val callback: NetworkService.Callback<T>?) : NetworkService.Callback<T>() {
    override fun onSuccess(request: NetworkService.Request?, response: String) {
        callback?.onSuccess(request, response)
    }

    override fun onFailure(request: NetworkService.Request?, e: Exception?, failure: Failure) {
        callback?.onFailure(request, e, failure)
    }

    fun trackEvent(name: String, request: NetworkService.Request?, e: Exception?) {
        (AllianceEventRegistry.networkTracker as EventTrackerImpl).trackMessage("network_$name", "${request?.url()} ${e?.message}")
    }

    companion object {
        @JvmField @Volatile var exceptionCount = 0
        @JvmField @Volatile var failureCount = 0
    }
}

/** The transport used when the OkHttp one cannot be built: every post fails with -1. */
class FallbackNetService : NetworkService {
    override fun <T> post(request: NetworkService.Request?, callback: NetworkService.Callback<T>?) {
        callback?.onFailure(request, null, NetworkService.Callback.Failure(-1))
    }

    override fun getCurrentHost() = ""
}
