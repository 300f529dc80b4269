// Stand-in for the Kwai ad SDK's impression model of an ad request (slot and bid floor).
package com.kwai.network.framework.adRequest.info

class Impression {
    var slotId: String? = null
    var bidFloor: Double = 0.0
    var bidFloorCurrency: String? = null
}
