/*
 * Checks HandlerDispatcher against a real HandlerThread. Blocks run on the handler's looper, and
 * the immediate variant skips dispatch only when already on that looper. A block posted to a
 * looper that has quit ends its coroutine as cancelled.
 */
package io.oblatec.internal.ui

import android.os.Handler
import android.os.HandlerThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandlerDispatcherTest {
    @Test
    fun runsOnItsLooperAndInlineWhenImmediateThere() {
        val thread = HandlerThread("ads").apply { start() }
        val dispatcher = HandlerDispatcher(false, Handler(thread.looper))
        val immediate = dispatcher.immediate
        // The immediate view of an immediate dispatcher is the same object, not a new wrapper.
        assertSame(immediate, immediate.immediate)
        val seen = runBlocking {
            withContext(dispatcher) {
                // Inside withContext the code is already on the handler thread, so the plain
                // dispatcher still asks to dispatch and the immediate one does not.
                Triple(Thread.currentThread(), dispatcher.isDispatchNeeded(coroutineContext), immediate.isDispatchNeeded(coroutineContext))
            }
        }
        assertEquals(Triple(thread, true, false), seen)
        // Back on the test thread, which is not the handler's looper, even the immediate
        // dispatcher needs to dispatch.
        assertTrue(runBlocking { immediate.isDispatchNeeded(coroutineContext) })
        thread.quitSafely()
        thread.join()
        assertFalse(thread.isAlive)
    }

    @Test
    fun blockRejectedByAQuitLooperCancelsInsteadOfHanging() {
        val thread = HandlerThread("quit").apply { start() }
        val dispatcher = HandlerDispatcher(false, Handler(thread.looper))
        thread.quit()
        thread.join()
        // The looper is already gone, so posting the launch block fails; the job must end
        // cancelled.
        val job = CoroutineScope(dispatcher).launch { }
        // The timeout turns a job that never finishes into a test failure instead of a hung run.
        runBlocking { withTimeout(10_000) { job.join() } }
        assertTrue(job.isCancelled)
    }
}
