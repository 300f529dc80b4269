// Stand-in for the Kwai ad SDK's loaded ad (the common face of interstitial and reward ads).
package ads

import android.app.Activity
import bid.BidController

interface KwaiAd {
    val isReady: Boolean
    val llsid: String?
    val bidController: BidController
    val trackId: String?
    val price: String
    fun show(activity: Activity)
}
