// Stand-in for the Kwai ad SDK's load error codes (an SDK error value with a fixed code).
package aderror

import errors.KwaiError

class ErrorCode(code: Int, msg: String) : KwaiError(code, msg) {
    companion object {
        @JvmField val NO_FILL = ErrorCode(40003, "no fill")
        @JvmField val BID_FLOOR_ERROR = ErrorCode(40010, "bid floor is not a number")
    }
}
