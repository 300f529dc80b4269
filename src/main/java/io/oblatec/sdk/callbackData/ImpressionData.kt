package io.oblatec.sdk.callbackData

/**
 * One paid impression of an ad unit.
 */
data class ImpressionData(
    val payableAmount: Double,
    val country: String,
    val customTag: String,
    val placementID: String,
    val placementType: String,
    val transactionID: String,
    val sessionID: String
)
