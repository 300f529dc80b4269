// Stand-in for the Kwai ad SDK's HTTP transport, on OkHttp: the URL is built and signed by
// RequestHelper (current host, "sign"), KSTE-encrypted when asked, and POSTed on the caller's thread.
package com.kwai.network.library.adnet.service.net

import com.kwai.network.core.NetworkService
import com.kwai.network.core.RequestHelper
import com.kwai.network.core.SignableRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class OkHttpNetWorkService : NetworkService {
    private val client = OkHttpClient()

    override fun <T> post(request: NetworkService.Request?, callback: NetworkService.Callback<T>?) {
        val req = request as NetworkService.Request
        val url = RequestHelper.encryptRequest(RequestHelper.buildRequestUrl(req), req)
        val encrypted = (req as? SignableRequest)?.encryptedBody
        val body = encrypted?.toRequestBody("application/octet-stream".toMediaType())
            ?: (req.body() ?: "").toRequestBody("application/json".toMediaType())
        val builder = okhttp3.Request.Builder().url(url).post(body)
        (req as? SignableRequest)?.headers?.forEach { (k, v) -> builder.header(k, v) }
        try {
            client.newCall(builder.build()).execute().use {
                if (it.isSuccessful) callback?.onSuccess(req, it.body?.string() ?: "")
                else callback?.onFailure(req, IOException("HTTP ${it.code}"), NetworkService.Callback.Failure(it.code))
            }
        } catch (e: IOException) {
            callback?.onFailure(req, e, NetworkService.Callback.Failure(-1))
        }
    }

    override fun getCurrentHost(): String = RequestHelper.getCurrentHost()
}
