/*
 * Chooses which NetworkService implementation to build from a global config flag, then hands that
 * instance its collaborators. Call createNetworkService first and then pass the same instance to
 * inject. inject checks the concrete type to decide which parameters to pass, so a NetworkService
 * of any other type receives nothing.
 */
package com.linkedin.audiencenetwork.networking

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext

internal object NetworkServiceProvider {

    /**
     * Creates an instance of NetworkService depending on the LinkedInAudienceNetworkConfig.
     */
    fun createNetworkService(
        appContext: Context,
        gson: Gson,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext
    ): NetworkService {
        // The flag is read each time this method runs and is not cached here.
        return if (LinkedInAudienceNetworkConfig.httpURLConnectionEnabled) {
            HttpURLConnectionServiceImpl(gson, mainCoroutineContext, ioCoroutineContext)
        } else {
            // Unlike the other constructor, this one also takes the app context and the default
            // context, and it takes the io context before the main context, so keep the argument
            // order when editing either call.
            VolleyNetworkServiceImpl(
                appContext,
                gson,
                defaultCoroutineContext,
                ioCoroutineContext,
                mainCoroutineContext
            )
        }
    }

    fun inject(
        networkService: NetworkService,
        exceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        // The two implementations have different inject signatures, so the branch has to be chosen
        // by runtime type.
        if (networkService is HttpURLConnectionServiceImpl) {
            // telemetryService is not passed to HttpURLConnectionServiceImpl.
            networkService.inject(exceptionHandler, logger, mutex)
        } else if (networkService is VolleyNetworkServiceImpl) {
            // Only this branch receives the clock and telemetryService.
            networkService.inject(exceptionHandler, logger, telemetryService, mutex, clock)
        }
    }
}
