// Stand-in for the Kwai ad SDK's parsed creative pack (the bytes of the ad's render pack).
package com.kwai.network.core

class RiaidInfo(val pack: ByteArray?)
