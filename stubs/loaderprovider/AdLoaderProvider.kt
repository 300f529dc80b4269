// Stand-in for the Kwai ad SDK's loader provider interface.
package loaderprovider

import adloader.AdLoader

interface AdLoaderProvider {
    fun createKwaiAdLoaderInstance(data: Any?): AdLoader
    fun isAvailable(): Boolean
}
