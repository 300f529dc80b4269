package io.oblatec.sdk.callbackData

/**
 * The ad an availability change is about.
 */
class AdData
