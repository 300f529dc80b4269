// Stand-in for the Kwai ad SDK's request paths.
package com.kwai.network.core

object AdNetPaths {
    const val DEFAULT = "/rest/ad/getSdkAd"
}
