package com.kwai.network.core

import android.util.Log

/**
 * Abstract processor handling model processing with error management.
 * Synchronous implementation using runCatching pattern.
 */
abstract class AbstractAsyncProcessor<M : ProcessModel, P, R : Any>(options: P? = null) : ProcessHandler<M, R> {

    /**
     * Replaced on each process call, so it wraps only the latest listener.
     */
    private var resultHandler: WrapperCallback<ProcessResult, Runnable>? = null

    /**
     * doProcess runs on the calling thread. Any failure other than AssertionError is logged and
     * passed to onError, then listener.onFinish is called. On success onFinish is not called here.
     */
    override fun process(payload: ProcessContext, listener: ProcessCallback<ProcessResult, Runnable>) {
        Log.d(tag, "start processing.")
        this.resultHandler = WrapperCallback(listener)
        
        // Use synchronous execution with runCatching
        runCatching {
            doProcess(payload, this.resultHandler!!)
        }.onFailure { e ->
            if (e is AssertionError) {
                throw e // Always choose to crash if the exception is an AssertionError
            }
            Log.e(tag, "processing error. $e")
            
            // An exception from onError is only logged, so onFinish still runs.
            runCatching { onError(e) }
                .onFailure { failure -> Log.e(tag, failure.toString()) }
            
            listener.onFinish()
        }.onSuccess {
            Log.i(tag, "$tag  processed.")
        }
    }

    protected abstract fun doProcess(payload: ProcessContext, listener: WrapperCallback<ProcessResult, Runnable>)

    protected abstract fun onError(e: Throwable)
}
