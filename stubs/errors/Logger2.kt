// Stand-in for the Kwai ad SDK's error value (code and message) given to load and show listeners.
package errors

open class Logger2(val code: Int, val msg: String) {
    override fun toString() = "Logger2(code=$code, msg=$msg)"
}
