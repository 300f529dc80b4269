package com.linkedin.audiencenetwork.core.internal.data

import android.content.Context
import android.util.Base64
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Retrieves the bidder token from Google Play Services (GPS)
 * The bidder token is in the form of json string
 * The json string contains the AdvertisingID and LimitedAdTracking
 * The json string is base64 encoded
 */
class BidderTokenProvider internal constructor(
    private val logger: Logger,
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    /**
     * @return BidderToken holding the AdvertisingID and LimitedAdTracking
     * This is retrieved from Google Play Services
     */
    private suspend fun getBidderToken(): BidderToken = withContext(ioCoroutineContext) {
        // Stays null when the lookup throws, so a token is still built, with a null ifa and lmt
        // "false".
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        } catch (e: GooglePlayServicesNotAvailableException) {
            logger.error("BidderTokenProvider", { "Google Play Services not available" }, e)
        } catch (e: Exception) {
            // Any other lookup failure is also logged and swallowed, so a failed ID lookup never
            // reaches the caller.
            logger.error("BidderTokenProvider", { "Exception thrown" }, e)
        }

        // lmt is sent as the string "true" or "false", not as a JSON boolean, and defaults to
        // "false" when there is no ad info.
        BidderToken(
            schemaVersion = BidderToken.SCHEMA_VERSION,
            advertisingId = adInfo?.id,
            limitAdTracking = adInfo?.isLimitAdTrackingEnabled?.toString() ?: "false"
        )
    }

    /**
     * @return base64EncodedJsonString of BidderToken
     */
    suspend fun fetchBase64EncodedBidderToken(): String = withContext(ioCoroutineContext) {
        val bidderToken = getBidderToken()

        // Transform the token into a JSON string.
        val bidderTokenJsonString = Json.encodeToString(BidderToken.serializer(), bidderToken)

        // Encode the JSON string into base64.
        val bidderTokenBase64EncodedString =
            Base64.encodeToString(bidderTokenJsonString.toByteArray(), Base64.NO_WRAP)

        logger.info("BidderTokenProvider", { "Returning bidderTokenBase64EncodedString: $bidderTokenBase64EncodedString\n which contains bidderTokenJsonString: $bidderTokenJsonString" })

        // Single-line base64 of the UTF-8 JSON, e.g. {"ver":"v3","ifa":null,"lmt":"false"} after a
        // failed lookup.
        bidderTokenBase64EncodedString
    }
}
