// Stand-in for the Kwai ad SDK's tracking log.
package com.kwai.network.core

object TrackLogger {
    fun log(trackId: String?, msg: String) = AdLog.d("TrackLogger", "[$trackId] $msg")
}
