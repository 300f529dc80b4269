package com.kwai.network.core

import android.util.Log

/**
 * Passes on at most one call in total to the wrapped callback. The first of onNext, onAppend or
 * onComplete goes through; every later call, of any kind, is only logged.
 */
class WrapperCallback<T : Any, R : Any>(val callback: ProcessCallback<T, R>) : ProcessCallback<T, R> {

    private val tag = AllianceUtils.createTag("WrapperCallback")

    /**
     * One flag is shared by all three methods, so an onComplete that comes after onNext is
     * dropped.
     */
    @Volatile
    private var processed: Boolean = false

    override fun onNext() {
        if (processed) {
            Log.d(tag, "onNext, processed.")
            return
        }
        processed = true
        callback.onNext()
    }

    override fun onAppend(append: R) {
        if (processed) {
            Log.d(tag, "onAppend, processed.")
            return
        }
        processed = true
        callback.onAppend(append)
    }

    override fun onComplete(context: T?, result: R?) {
        if (processed) {
            Log.d(tag, "onComplete, processed.")
            return
        }
        processed = true
        callback.onComplete(context, result)
    }
}
