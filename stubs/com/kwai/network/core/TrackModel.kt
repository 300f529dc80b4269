// Stand-in for the Kwai ad SDK's sent tracking request (its URL).
package com.kwai.network.core

class TrackModel(val url: String)
