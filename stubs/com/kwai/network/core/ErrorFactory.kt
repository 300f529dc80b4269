// Stand-in for the Kwai ad SDK's error factory.
package com.kwai.network.core

import errors.KwaiError

object ErrorFactory {
    fun create(code: Int, msg: String?): KwaiError = KwaiError(code, msg.orEmpty())
}
