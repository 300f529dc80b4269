/*
 * Creates ad loaders from request data, which must be the request-config type or the cast throws;
 * availability checks are delegated to AvailabilityChecker.
 */
package com.kwai.network.core

import adloader.AdLoader
import availability.AvailabilityChecker
import loaderprovider.AdLoaderProvider
import requestconfig.KwaiRequestConfig

class KwaiAdLoaderFactory : AdLoaderProvider {
    override fun createKwaiAdLoaderInstance(data: Any?): AdLoader {
        return KwaiAdLoaderImpl(data as KwaiRequestConfig)
    }

    override fun isAvailable() = AvailabilityChecker.check(this)
}
