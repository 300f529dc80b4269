// Stand-in for the Kwai ad SDK's remote sampling ratios per event.
package com.kwai.network.library.customLogger.intenal

class CustomEventRation(val rationMap: Map<String, Double>? = null)
