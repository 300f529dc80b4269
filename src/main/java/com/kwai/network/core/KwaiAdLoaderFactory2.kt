package com.kwai.network.core

class KwaiAdLoaderFactory2 : AdLoaderFactory<KwaiRequestConfig> {
    /**
     * Each call builds a new loader bound to the given request config.
     */
    override fun createKwaiAdLoaderInstance(kwaiRequestConfig: KwaiRequestConfig): AdLoader {
        return KwaiAdLoader(kwaiRequestConfig)
    }
}
