// Stand-in for the Kwai ad SDK's network service and the ad server behind it: each ad request is
// answered, on the main thread, with one ad made from its first impression's slot and bid floor,
// with win/loss tracking URLs carrying the auction macros. A request with no slot gets no ad.
package com.kwai.network.core

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.kwai.network.framework.adCommon.model.AdTrackInfo
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.framework.adCommon.model.KNData
import java.util.concurrent.atomic.AtomicLong

class NetIdcServiceImpl : NetIdcService {
    private val handler = Handler(Looper.getMainLooper())
    private val ids = AtomicLong(System.currentTimeMillis())

    override fun <T> request(request: NetIdcService.Request, callback: NetIdcService.Callback<T>) {
        handler.post {
            val imp = ((request as? AdNetRequest)?.params?.get("impInfo") as? List<*>)?.firstOrNull() as? Map<*, *>
            if (imp == null) {
                callback.onFailure(request, IllegalArgumentException("no impression"), NetIdcService.Response.HttpResponse(400, "bad request"))
                return@post
            }
            val slot = imp["slotId"] as String?
            val data = KNData().apply {
                llsid = ids.incrementAndGet().toString()
                ads = if (slot.isNullOrEmpty()) emptyList() else listOf(adFor(slot, imp["bidFloor"] as Double? ?: 0.0))
            }
            callback.onSuccess(request, data, NetIdcService.Response.HttpResponse(200, "OK"))
        }
    }

    private fun adFor(slot: String, floor: Double) = KNAdInfo().apply {
        price = floor.toString()
        creativeId = ids.incrementAndGet()
        campaignId = slot.hashCode().toLong()
        unitId = slot.hashCode().toLong()
        val track = "https://track.ad.invalid/$slot"
        adTrackInfo = listOf(
            AdTrackInfo(1301, listOf(AdTrackInfo.AdTrackUrl("$track/win?c=$creativeId&price=__AUCTION_MIN_TO_WIN__"))),
            AdTrackInfo(1302, listOf(AdTrackInfo.AdTrackUrl("$track/loss?c=$creativeId&winner=__AUCTION_LOSS__&price=__AUCTION_PRICE__"))),
        )
        knPackInfo = KNAdInfo.KNPackInfo(Base64.encodeToString("{\"slot\":\"$slot\"}".toByteArray(), Base64.NO_WRAP))
    }
}
