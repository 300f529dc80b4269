// Stand-in for the Kwai ad SDK's load listener: the loaded ad, or the error, for a slot.
package events

import errors.KwaiError

interface AdLoadListener<in T> {
    fun onAdLoadSuccess(slotId: String?, ad: T)
    fun onAdLoadFailed(slotId: String?, error: KwaiError)
}
