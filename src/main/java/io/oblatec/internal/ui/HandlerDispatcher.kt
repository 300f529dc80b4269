package io.oblatec.internal.ui

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class HandlerDispatcher(private val invokeImmediately: Boolean, private val handler: Handler = Handler(Looper.getMainLooper())) : MainCoroutineDispatcher() {

  @Volatile private var immediateDispatcher: HandlerDispatcher? = if (invokeImmediately) this else null

  /**
   * A non-immediate instance builds a separate immediate one on the same handler.
   */
  override val immediate: HandlerDispatcher = immediateDispatcher ?: HandlerDispatcher(true, handler).also { immediateDispatcher = it }

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    // post returns false when the looper is quitting; then the block is retried at the queue
    // front, and if that is refused too, the coroutine is cancelled and the block runs elsewhere
    // so that it finishes.
    if (!handler.post(block)) {
      if (!handler.postAtFrontOfQueue(block)) {
        context.cancel(CancellationException("The task was rejected, the handler underlying the dispatcher '$this' was closed"))
        Dispatchers.IO.dispatch(context, block)
      }
    }
  }

  override fun isDispatchNeeded(context: CoroutineContext): Boolean {
    // In immediate mode a block already on the handler's looper runs inline.
    return !invokeImmediately || Looper.myLooper() != handler.looper
  }
}
