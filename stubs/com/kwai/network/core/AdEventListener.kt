// Stand-in for the Kwai ad SDK's page-script action listener and its action model.
package com.kwai.network.core

interface AdEventListener {
    fun handleAction(action: AdAction)
}

class AdAction(val parameters: Map<String, String>?)
