// Stand-in for the Kwai ad SDK's interstitial ad type.
package interstitial

import ads.KwaiAd

interface InterstitialAd : KwaiAd
