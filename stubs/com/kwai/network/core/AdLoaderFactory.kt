// Stand-in for the Kwai ad SDK's typed loader factory interface.
package com.kwai.network.core

import adloader.AdLoader

interface AdLoaderFactory<T> {
    fun createKwaiAdLoaderInstance(config: T): AdLoader
}
