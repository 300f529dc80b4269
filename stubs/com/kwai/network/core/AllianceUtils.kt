// Stand-in for the Kwai ad SDK's utility grab-bag: the members the slice calls.
package com.kwai.network.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AllianceUtils {
    /** One background thread for the SDK's tasks, in the order given. */
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "alliance-task").apply { isDaemon = true } }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    /** Lenient: what is not a whole number is 0. */
    fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0
}
