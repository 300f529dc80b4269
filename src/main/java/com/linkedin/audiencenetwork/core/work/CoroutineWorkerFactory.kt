package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

/**
 * Worker factory that narrows the created worker type to [CoroutineWorker].
 */
public abstract class CoroutineWorkerFactory : WorkerFactory() {
    /**
     * A null return lets WorkManager fall back to its default worker creation.
     */
    public abstract override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): CoroutineWorker?
}
