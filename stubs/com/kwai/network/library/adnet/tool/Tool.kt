// Stand-in for the Kwai ad SDK's signing tool: the MAC algorithm and the text it signs (the body).
package com.kwai.network.library.adnet.tool

object Tool {
    fun algorithm() = "HmacSHA256"
    fun inputContent(body: String) = body
}
