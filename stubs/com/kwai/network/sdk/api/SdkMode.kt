// Stand-in for the Kwai ad SDK's modes.
package com.kwai.network.sdk.api

enum class SdkMode { MAX, SAFE }
