// Stand-in for the Kwai ad SDK's logger: every call goes to android.util.Log under its tag.
package com.kwai.network.core

import android.util.Log

/**
 * A null message is logged as the text "null", and the calls given only a throwable log it under
 * the tag "AdLog".
 */
object AdLog {
    fun d(tag: String, msg: String?) { Log.d(tag, msg.toString()) }
    fun debug(tag: String, msg: String?) { Log.d(tag, msg.toString()) }
    fun i(tag: String, msg: String?) { Log.i(tag, msg.toString()) }
    fun info(tag: String, msg: String?) { Log.i(tag, msg.toString()) }
    fun warn(tag: String, msg: String?) { Log.w(tag, msg.toString()) }
    fun e(tag: String, msg: String?, t: Throwable? = null) { Log.e(tag, msg.toString(), t) }
    fun error(tag: String, msg: String?, t: Throwable? = null) { Log.e(tag, msg.toString(), t) }
    fun e(t: Throwable) { Log.e("AdLog", t.toString(), t) }
    fun logThrowable(t: Throwable) { Log.e("AdLog", t.toString(), t) }
    fun logException(t: Throwable) { Log.e("AdLog", t.toString(), t) }
}
