// Stand-in for the Kwai ad SDK's reward countdown timer.
package com.kwai.network.core

interface PauseTimer {
    fun pause()
    fun resume()
    fun stop()
}
