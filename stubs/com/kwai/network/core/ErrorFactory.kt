// Stand-in for the Kwai ad SDK's error factory.
package com.kwai.network.core

import errors.Logger2

object ErrorFactory {
    fun create(code: Int, msg: String?): Logger2 = Logger2(code, msg.orEmpty())
}
