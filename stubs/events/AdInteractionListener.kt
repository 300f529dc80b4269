// Stand-in for the Kwai ad SDK's ad interaction listener (show, click, close, show failed).
package events

import errors.KwaiError

interface AdInteractionListener {
    fun onAdShow()
    fun onAdClick()
    fun onAdClose()
    fun onAdPlayComplete()
    fun onAdShowFailed(error: KwaiError)
}
