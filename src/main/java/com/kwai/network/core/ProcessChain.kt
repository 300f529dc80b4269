/*
 * Runs a list of process handlers one after another. Each handler's callback decides whether the
 * next handler runs, or whether the chain stops and passes that handler's result to the caller's
 * callback. With an executor, each step is moved off the main thread onto
 * ThreadUtils.threadExecutor; without one, it runs inline on the calling thread. On either ending,
 * the chain reports to the callback and then clears its handler list, so a chain can be run only
 * once.
 */
package com.kwai.network.core

import android.util.Log
import java.util.LinkedList

internal class ProcessChain<T : ProcessRequest, R>(private val executor: ProcessExecutor?) : ProcessHandler<T, R> {

  /**
   * Null handlers are dropped in addHandler, so entries here are non-null in practice.
   */
  private val handlers: MutableList<ProcessHandler<T, R?>?> = LinkedList()

  @Volatile
  private var done = false

  private var context: ProcessContext? = null
  /**
   * Set by processNext just before doProcess runs it; the two methods communicate through this
   * field.
   */
  private var nextHandler: ProcessHandler<T, R?>? = null

  override val tag: String
    get() = "AdProcess-" + "AdProcessChained"

  override fun process(context: ProcessContext, callback: ProcessCallback<ProcessResult, Runnable>) {
    this.context = context
    processNext(handlers.iterator(), context, callback)
  }

  fun addHandler(handler: ProcessHandler<T, R?>?) {
    if (handler != null) {
      handlers.add(handler)
    }
  }

  internal fun doProcess(
    ctx: ProcessContext,
    callback: ProcessCallback<ProcessResult, Runnable>,
    iterator: Iterator<ProcessHandler<T, R?>?>
  ) {
    Log.d(
      tag,
      "doProcessing isMainThread:" + (executor?.let { ThreadUtils.isMainThread() })
    )
    nextHandler?.process(
      ctx,
      object : ProcessCallback<ProcessResult, Runnable> {
        override fun onComplete(result: ProcessResult?, run: Runnable?) {
          // A null result, or any code other than CONTINUE, stops the chain. That result goes to
          // the callback and ctx.state is set to null.
          if (result?.code == ProcessResult.CONTINUE) {
            if (iterator.hasNext()) {
              processNext(iterator, ctx, callback)
            } else {
              done = true
              // The state object is handed over before its result and error are cleared. A
              // callback that keeps the object sees them as null afterwards.
              callback.onComplete(context?.state, null)
              val state = ctx.state
              if (state != null) {
                state.result = null
                state.error = null
              }
              handlers.clear()
            }
          } else {
            done = true
            Log.d(
              tag,
              "doProcessing fail:" + if (result != null) result!!.message else null
            )
            callback.onComplete(result, null)
            ctx.state = null
            handlers.clear()
          }
        }
      }
    )
  }

  private fun processNext(
    iterator: Iterator<ProcessHandler<T, R?>?>,
    ctx: ProcessContext,
    callback: ProcessCallback<ProcessResult, Runnable>
  ) {
    if (iterator.hasNext()) {
      nextHandler = iterator.next()
      if (executor != null) {
        val task = IteratorDrainTask(this, ctx, callback, iterator)
        // Leave the main thread before running the next handler
        if (ThreadUtils.isMainThread()) {
          // An IteratorDrainTask built on the main thread is submitted to the pool; on other
          // threads it is invoked at once.
          ThreadUtils.threadExecutor.submit(TaskRunnable(task))
        } else {
          task.invoke()
        }
      } else {
        doProcess(ctx, callback, iterator)
      }
    } else {
      // Also the path for a chain with no handlers, which completes at once with the stored
      // context's state.
      callback.onComplete(context?.state, null)
      val state = ctx.state
      if (state != null) {
        state.result = null
        state.error = null
      }
      handlers.clear()
    }
  }
}
