// Stand-in for the Kwai ad SDK's creative player controller.
package com.kwai.network.core

interface AdController {
    fun pause()
    fun resume()
    fun release()
}
