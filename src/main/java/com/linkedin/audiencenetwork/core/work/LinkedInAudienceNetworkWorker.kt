package com.linkedin.audiencenetwork.core.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import dagger.Lazy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

/**
 * A helper class to schedule and cancel [CustomizedWorker]s using WorkManager
 *
 * A _CustomizedWorker_ is to be instantiated via [LiWorkerFactory]
 *
 */
internal class LinkedInAudienceNetworkWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * A missing key yields an empty name rather than null, so the factory always receives a
     * string.
     */
    private val workerClassName = workerParams.inputData.getString(
        ARGUMENT_CLASS_NAME
    ) ?: ""

    /**
     * Creates and invokes the desired [CustomizedWorker] based on its class name
     *     provided via [getInputDataFor] from within the [Data] the
     *     [androidx.work.WorkRequest] is scheduled on
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.Default) {
        // When no worker can be created for the name, the work fails outright instead of being
        // retried.
        LiWorkerFactory.createWorker(
            appContext = appContext,
            workerClassName = workerClassName,
            workerParameters = workerParams
        )?.doWork() ?: Result.failure()
    }

    internal companion object {

        private const val ARGUMENT_CLASS_NAME = "ARGUMENT_CLASS_NAME"

        /**
         * Returns [Data] containing [CustomizedWorker]-class name via [ARGUMENT_CLASS_NAME]
         *
         * The purpose of this [Data] is to utilize AndroidX.WorkManager with a single worker
         *     ([LinkedInAudienceNetworkWorker]) and delegate "what to do"
         *     to the specific [CustomizedWorker]
         *
         * Any other (custom) data can be added as [dataBuilder]
         *
         * The output of this function should be provided to
         *     [androidx.work.WorkRequest.Builder.setInputData]
         *
         * @param uniqueWorkerName to identify the [CustomizedWorker] to use
         * @param dataBuilder to provide custom extra data
         */
        fun getInputDataFor(
            uniqueWorkerName: String,
            dataBuilder: Data.Builder?
        ): Data {
            return (dataBuilder ?: Data.Builder()).apply {
                // Written after any caller-supplied entries, so a caller cannot override the class
                // name under this key. The caller's builder itself is modified and returned built.
                putString(ARGUMENT_CLASS_NAME, uniqueWorkerName)
            }.build()
        }

        /**
         * Schedules the [LinkedInAudienceNetworkWorker] to set up the [CustomizedWorker] via
         *     WorkManager based on the provided [workRequest]
         * The unique work name is created via [getUniqueWorkName] out of the
         *     corresponding [CustomizedWorker]-class. With this, it can be ensured that
         *     "only one [CustomizedWorker] per type" is running.
         *
         * The function is inline with a reified type so that the worker class can be read from the
         * type argument without passing a KClass.
         */
        @SuppressLint(value = ["RestrictedApi"])
        inline fun <reified W : CustomizedWorker<*>>
        Lazy<WorkManager>.scheduleWork(
            workRequest: OneTimeWorkRequest.Builder,
            workPolicy: ExistingWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null
        ): Flow<WorkInfo?>? {
            // The Java class name serves as the unique work name, the tag and the class name
            // handed to LiWorkerFactory. Together with workPolicy, it keeps at most one chain per
            // CustomizedWorker type.
            val uniqueWorkName = getUniqueWorkName(W::class)

            logger.debug(
                "LinkedIn...Worker",
                {
                    "scheduleOneTimeWork($uniqueWorkName) called > workRequest: $workRequest, workPolicy: $workPolicy"
                }
            )

            get()?.run {
                // The caller's builder is modified in place, so reusing it adds the tag again.
                val builtRequest = workRequest.apply {
                    setInputData(
                        getInputDataFor(
                            uniqueWorkerName = uniqueWorkName,
                            dataBuilder = dataBuilder
                        )
                    )
                    // The tag equals the unique work name, so this work can also be looked up by
                    // tag.
                    addTag(uniqueWorkName)
                }.build()

                // Only this class reads ARGUMENT_CLASS_NAME and delegates to a CustomizedWorker,
                // so a builder created for any other worker class would skip that delegation. Such
                // a request is reported and never enqueued.
                if (LinkedInAudienceNetworkWorker::class.java.name !=
                    builtRequest.workSpec.workerClassName
                ) {
                    exceptionHandler.reportNonFatalAndThrowInDebug(
                        "LinkedIn...Worker",
                        {
                            "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'"
                        }
                    )
                    return null
                }

                logger.debug(
                    "LinkedIn...Worker",
                    {
                        "scheduleOneTimeWork($uniqueWorkName) > enqueued the work request..."
                    }
                )

                enqueueUniqueWork(
                    uniqueWorkName,
                    workPolicy,
                    builtRequest
                )

                // The flow follows this request's id. If the policy keeps an existing chain, this
                // request is not enqueued and the flow may only emit null.
                return getWorkInfoByIdFlow(builtRequest.id)
            }

            logger.warn(
                "LinkedIn...Worker",
                {
                    "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
            )
            // A null result means nothing was scheduled, either because WorkManager was
            // unavailable or because the request was rejected above.
            return null
        }

        /**
         * Schedules the [LinkedInAudienceNetworkWorker] to set up the [CustomizedWorker] via
         *     WorkManager based on the provided [workRequest]
         * The unique work name is created via [getUniqueWorkName] out of the
         *     corresponding [CustomizedWorker]-class. With this, it can be ensured that
         *     "only one [CustomizedWorker] per type" is running.
         *
         */
        @SuppressLint(value = ["RestrictedApi"])
        inline fun <reified W : CustomizedWorker<*>>
        Lazy<WorkManager>.scheduleWork(
            workRequest: PeriodicWorkRequest.Builder,
            workPolicy: ExistingPeriodicWorkPolicy,
            logger: Logger,
            exceptionHandler: LiUncaughtExceptionHandler,
            dataBuilder: Data.Builder? = null
        ): Flow<WorkInfo?>? {
            val uniqueWorkName = getUniqueWorkName(W::class)

            logger.debug(
                "LinkedIn...Worker",
                {
                    "schedulePeriodicWork($uniqueWorkName) called > workRequest: $workRequest, workPolicy: $workPolicy"
                }
            )

            get()?.run {
                val builtRequest = workRequest.apply {
                    setInputData(
                        getInputDataFor(
                            uniqueWorkerName = uniqueWorkName,
                            dataBuilder = dataBuilder
                        )
                    )
                    addTag(uniqueWorkName)
                }.build()

                // Same guard as the one-time variant: the builder must target this class, or the
                // class name placed in the input data would never be read.
                if (LinkedInAudienceNetworkWorker::class.java.name !=
                    builtRequest.workSpec.workerClassName
                ) {
                    exceptionHandler.reportNonFatalAndThrowInDebug(
                        "LinkedIn...Worker",
                        {
                            "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type '${LinkedInAudienceNetworkWorker::class.simpleName}'"
                        }
                    )
                    return null
                }

                logger.debug(
                    "LinkedIn...Worker",
                    {
                        "schedulePeriodicWork($uniqueWorkName) > enqueued the work request..."
                    }
                )

                // Periodic requests need the periodic variant of unique enqueueing, which takes an
                // ExistingPeriodicWorkPolicy.
                enqueueUniquePeriodicWork(
                    uniqueWorkName,
                    workPolicy,
                    builtRequest
                )

                return getWorkInfoByIdFlow(builtRequest.id)
            }

            logger.warn(
                "LinkedIn...Worker",
                {
                    "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
            )

            return null
        }

        /**
         * Cancels/ stops a [CustomizedWorker] which has previously been scheduled via
         *     [scheduleWork] (hence via AndroidX.WorkManager)
         * The unique work name is created via [getUniqueWorkName] out of the
         *     corresponding [CustomizedWorker]-class.
         */
        inline fun <reified W : CustomizedWorker<*>>
        Lazy<WorkManager>.cancelWork(logger: Logger) {
            val uniqueWorkName = getUniqueWorkName(W::class)

            logger.debug(
                "LinkedIn...Worker",
                {
                    "cancelWork($uniqueWorkName) called"
                }
            )

            get()?.run {
                try {
                    cancelUniqueWork(uniqueWorkName)
                } catch (e: Exception) {
                    logger.error(
                        "LinkedIn...Worker",
                        throwable = e
                    )
                    // Keeps the run block's result non-null even when cancelling throws, so the
                    // warning below fires only when get() returns null.
                    Unit
                }
            } ?: logger.warn(
                "LinkedIn...Worker",
                {
                    "Cannot cancel work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
            )
        }

        /**
         * Creates a unique work name for a [CustomizedWorker]-class
         */
        fun getUniqueWorkName(worker: KClass<*>): String = worker.java.name
    }
}
