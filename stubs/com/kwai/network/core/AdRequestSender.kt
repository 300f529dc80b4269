// Stand-in for the Kwai ad SDK's tracking sender: fills each __KEY__ macro of the URL with the
// URL-encoded param value, keeps the filled URL in `sent` (nothing goes on the network) and
// answers the listener.
package com.kwai.network.core

import java.net.URLEncoder
import java.util.Collections

object AdRequestSender {
    val sent: MutableList<String> = Collections.synchronizedList(ArrayList())

    fun send(request: AdTrackRequest, params: Map<String, String>, listener: TrackReportListener) {
        val template = request.url.orEmpty()
        val url = params.entries.fold(template) { u, (k, v) -> u.replace("__${k}__", URLEncoder.encode(v, "UTF-8")) }
        if (url.isEmpty()) {
            listener.reportFailure(1, -1, TrackModel(url), IllegalArgumentException("empty url"))
            return
        }
        sent += url
        listener.reportSuccess(0, 200, TrackModel(url))
    }
}
