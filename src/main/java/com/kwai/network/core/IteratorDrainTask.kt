/*
 * Binds one ProcessChain.doProcess call to its context, callback and remaining handler iterator as
 * a no-argument function that runs it when invoked.
 */
package com.kwai.network.core

internal class IteratorDrainTask<T : ProcessRequest, R>(
    @JvmField val processor: ProcessChain<T, R>, @JvmField val message: ProcessContext,
    @JvmField val callback: ProcessCallback<ProcessResult, Runnable>, @JvmField val iterator: Iterator<ProcessHandler<T, R?>?>
) :
    () -> Unit {
    override fun invoke() {
        processor.doProcess(message, callback, iterator)
    }
}
