package com.kwai.network.core

/**
 * Wraps one doProcess call as a no-argument function. The iterator is passed as is, so processing
 * continues from its current position rather than restarting.
 */
class IteratorDrainTask(
    @JvmField val processor: ProcessChain, @JvmField val message: ProcessContext,
    @JvmField val callback: ProcessCallback, @JvmField val iterator: Iterator<ProcessHandler>
) :
    () -> Unit {
    override fun invoke() {
        processor.doProcess(message, callback, iterator)
    }
}
