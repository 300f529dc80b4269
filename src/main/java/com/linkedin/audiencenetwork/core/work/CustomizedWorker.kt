/*
 * The base for a module's scheduled background job: a subclass binds a CoroutineWorker type and
 * implements scheduling and cancelling it.
 */
package com.linkedin.audiencenetwork.core.work

import androidx.work.CoroutineWorker

/**
 * A module's background work of type [T], run through [LinkedInAudienceNetworkWorker]; its class
 * name is the unique work name.
 */
abstract class CustomizedWorker<T : CoroutineWorker> {
    abstract fun scheduleWork()

    abstract fun cancelWork()
}
