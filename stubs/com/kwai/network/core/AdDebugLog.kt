// Stand-in for the Kwai ad SDK's debug log: the same per-ad trace log.
package com.kwai.network.core

object AdDebugLog {
    val logger: AdTraceLogger get() = AdTraceLogger
}
