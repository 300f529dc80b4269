// Stand-in for the Kwai ad SDK's error value (code and message) given to load and show listeners.
package errors

open class KwaiError(val code: Int, val msg: String) {
    override fun toString() = "KwaiError(code=$code, msg=$msg)"
}
