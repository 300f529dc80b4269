// Stand-in for the Kwai ad SDK's mapping of a failed HTTP answer to a load error.
package com.kwai.network.core

import aderror.ErrorCode

object ResponseErrors {
    fun toAdError(code: Int, msg: String?): ErrorCode = ErrorCode(code, msg ?: "http error $code")
}
