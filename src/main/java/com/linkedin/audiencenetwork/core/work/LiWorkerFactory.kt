/*
 * Routes worker creation to factories registered per worker class, and remembers requests that
 * arrive before their factory exists. createWorker looks up the factory by class name and, when no
 * worker results, queues the request. A later initialize call maps each given worker's class to
 * the receiver factory and, if a request was waiting, schedules that worker again. Queue and
 * registration methods all lock on this object.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe worker factory that delegates to the factory registered for each worker class
 * and queues requests for workers whose factory is not registered yet.
 */
public object LiWorkerFactory : CoroutineWorkerFactory() {
    private val workerClassToWorkRequestMap = ConcurrentHashMap<String, WorkRequestInfo>()

    private val workerClassToFactoryMap = ConcurrentHashMap<String, CoroutineWorkerFactory>()

    @Synchronized
    private fun addWorkToQueue(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ) {
        // Keyed by class name, so a newer request replaces an older one and at most one waits per
        // class.
        workerClassToWorkRequestMap.put(workerClassName, WorkRequestInfo(appContext, workerClassName, workerParameters))
    }

    @Synchronized
    private fun removeWorkFromQueue(workerClassName: String): WorkRequestInfo? =
        workerClassToWorkRequestMap.remove(workerClassName)

    @Synchronized
    public fun CoroutineWorkerFactory.initialize(vararg moduleWorkers: CustomizedWorker<*>) {
        for (worker in moduleWorkers) {
            // createWorker only finds this factory when its workerClassName equals this runtime
            // class name.
            val workerClassName = worker::class.java.name
            workerClassToFactoryMap[workerClassName] = this
            val workRequest = removeWorkFromQueue(workerClassName)
            // The stored request is only checked for presence; scheduleWork takes none of its
            // fields.
            if (workRequest != null) {
                worker.scheduleWork()
            }
        }
    }

    @Synchronized
    public fun CoroutineWorkerFactory.shutdown(vararg customizedWorkers: CustomizedWorker<*>) {
        for (worker in customizedWorkers) {
            worker.cancelWork()
        }
    }

    @Synchronized
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): CoroutineWorker? {
        val customizedWorkerFactory = workerClassToFactoryMap.get(workerClassName)
        val workerInstance =
            customizedWorkerFactory?.createWorker(appContext, workerClassName, workerParameters)
        // Null comes from either a missing factory or one that declined, and both cases queue the
        // request.
        if (workerInstance != null) {
            removeWorkFromQueue(workerClassName)
        } else {
            addWorkToQueue(appContext, workerClassName, workerParameters)
        }

        Log.i("LiWorkerFactory", "createWorker($workerClassName) returning > $workerInstance")

        return workerInstance
    }

    private data class WorkRequestInfo(
        val appContext: Context,
        val workerClassName: String,
        val workerParameters: WorkerParameters,
    )
}
