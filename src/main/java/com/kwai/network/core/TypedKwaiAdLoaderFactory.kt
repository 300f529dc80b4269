/*
 * Supplies AdLoader instances typed to KwaiRequestConfig. The returned KwaiAdLoaderImpl uses that
 * config's userId to generate every request id.
 */
package com.kwai.network.core

import adloader.AdLoader
import requestconfig.KwaiRequestConfig

class TypedKwaiAdLoaderFactory : AdLoaderFactory<KwaiRequestConfig> {
    /**
     * Each call builds a new loader bound to the given request config.
     */
    override fun createKwaiAdLoaderInstance(kwaiRequestConfig: KwaiRequestConfig): AdLoader {
        return KwaiAdLoaderImpl(kwaiRequestConfig)
    }
}
