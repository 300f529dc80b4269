// Stand-in for the Kwai ad SDK's ad interaction listener (show, click, close, show failed).
package events

import errors.Logger2

interface AdInteractionListener {
    fun onAdShow()
    fun onAdClick()
    fun onAdClose()
    fun onAdPlayComplete()
    fun onAdShowFailed(error: Logger2)
}
