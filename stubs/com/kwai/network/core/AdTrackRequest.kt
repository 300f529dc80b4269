// Stand-in for the Kwai ad SDK's tracking request: a URL template with __MACRO__ placeholders.
package com.kwai.network.core

class AdTrackRequest(val url: String?)
