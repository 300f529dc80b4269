/*
 * Builds the Core SDK's object graph with Dagger: the factory takes runtime values such as the
 * context, client version and API key, network service, three coroutine contexts, logging level,
 * crash flag, Gson and log prefix tag. MainModule maps each public interface to its implementation
 * and provides platform services, locks and the core key-value store and logger from those inputs.
 * The component's accessors hand these out to callers, so the factory's create must be called
 * before any accessor is used. Most providers are @Reusable, so Dagger may cache a result but does
 * not promise one shared instance.
 */
package com.linkedin.audiencenetwork.core.internal.bindings

import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.SemaphorePermits
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl
import com.linkedin.audiencenetwork.core.internal.ClockImpl
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.AuthHttpInterceptor
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl
import com.linkedin.audiencenetwork.core.internal.logging.LogcatLogger
import com.linkedin.audiencenetwork.core.internal.persistence.KeyValueStoreImpl
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpInterceptorType
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.core.tracking.TrackingService
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.Reusable
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/** Dagger component exposing the Core SDK's dependencies */
@Component(modules = [CoreComponent.MainModule::class])
internal interface CoreComponent {
    /**
     * Bound as an instance by the factory; providers use it for the package name, system services,
     * WorkManager, the key-value store and the logger.
     */
    fun appContext(): Context

    /**
     * The AUTHENTICATED qualifier must match provideAuthHttpInterceptor's; an unqualified
     * HttpInterceptor request would find no binding here.
     */
    @HttpInterceptorType("AUTHENTICATED")
    fun authHttpInterceptor(): HttpInterceptor

    fun authenticationService(): AuthenticationService

    fun calendar(): Calendar

    fun capabilitiesHelper(): CapabilitiesHelper

    @SdkProperty("CLIENT_API_KEY")
    fun clientApiKey(): String

    /**
     * Not passed in by callers; provideClientApplicationId reads it from the application context's
     * package name.
     */
    @SdkProperty("CLIENT_APPLICATION_ID")
    fun clientApplicationId(): String

    @SdkProperty("CLIENT_VERSION")
    fun clientVersion(): String

    fun clock(): Clock

    fun connectivityManager(): ConnectivityManager

    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    fun defaultCoroutineContext(): CoroutineContext

    fun gson(): Gson

    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY")
    fun handleSdkCrashesGracefully(): Boolean

    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    fun ioCoroutineContext(): CoroutineContext

    @ModuleType("CORE_MODULE")
    fun keyValueStore(): KeyValueStore

    /**
     * Comes from provideLanSdkVersion as a fixed string, not from the factory.
     */
    @SdkProperty("LAN_SDK_VERSION")
    fun lanSdkVersion(): String

    fun lanSdkDataProvider(): LanSdkDataProvider

    fun liUncaughtExceptionHandler(): LiUncaughtExceptionHandler

    @ModuleType("CORE_MODULE")
    fun logcatLogger(): Logger

    fun logcatLoggingLevel(): LogcatLoggingLevel

    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    fun mainCoroutineContext(): CoroutineContext

    fun mutex(): Mutex

    /**
     * Has no module binding; the instance given to the factory's create is returned as is.
     */
    fun networkService(): NetworkService

    fun powerManager(): PowerManager

    @SdkProperty("LAN_SDK_PREFIX_TAG")
    fun prefixTag(): String

    fun reentrantLock(): ReentrantLock

    /**
     * The permit count in the qualifier must match provideSemaphore's annotation exactly, or
     * Dagger treats it as a different key.
     */
    @SemaphorePermits(1)
    fun semaphore(): Semaphore

    fun coreService(): CoreService

    fun telemetryService(): TelemetryService

    fun trackingService(): TrackingService

    /**
     * Nullable because provideWorkManager returns null when WorkManager can neither be fetched nor
     * initialized; callers must handle that case.
     */
    fun workManager(): WorkManager?

    @Module
    interface MainModule {
        // Each @Binds method only maps an interface to its implementation, so Dagger must be able
        // to construct the implementation class itself.
        @Binds
        fun bindAuthenticationService(
            authenticationServiceImpl: AuthenticationServiceImpl
        ): AuthenticationService

        @Binds
        fun bindCapabilitiesHelper(
            capabilitiesHelperImpl: CapabilitiesHelperImpl
        ): CapabilitiesHelper

        @Binds
        fun bindClock(clockImpl: ClockImpl): Clock

        @Binds
        fun bindCoreService(coreServiceImpl: CoreServiceImpl): CoreService

        @Binds
        fun bindLanSdkDataProvider(
            lanSdkDataProviderImpl: LanSdkDataProviderImpl
        ): LanSdkDataProvider

        @Binds
        fun bindLiUncaughtExceptionHandler(
            liUncaughtExceptionHandlerImpl: LiUncaughtExceptionHandlerImpl
        ): LiUncaughtExceptionHandler

        @Binds
        fun bindTelemetryService(
            telemetryServiceImpl: TelemetryServiceImpl
        ): TelemetryService

        @Binds
        fun bindTrackingService(trackingServiceImpl: TrackingServiceImpl): TrackingService

        // The @Provides methods live in the companion object so that MainModule can stay an
        // interface holding the abstract @Binds methods.
        companion object {
            /**
             * The authentication service is passed as a Provider, so the interceptor obtains it on
             * demand instead of receiving an instance when it is built.
             */
            @HttpInterceptorType("AUTHENTICATED")
            @Provides
            @Reusable
            fun provideAuthHttpInterceptor(
                @ModuleType("CORE_MODULE") logger: Logger,
                authenticationService: javax.inject.Provider<AuthenticationService>,
                @CoroutineContextType("IO_COROUTINE_CONTEXT")
                ioCoroutineContext: CoroutineContext
            ): HttpInterceptor =
                AuthHttpInterceptor(logger, authenticationService, ioCoroutineContext)

            @Provides
            @Reusable
            fun provideCalendar(): Calendar = Calendar.getInstance()

            /**
             * Example: an app whose package name is com.example.app gets "com.example.app" under
             * this qualifier.
             */
            @SdkProperty("CLIENT_APPLICATION_ID")
            @Provides
            @Reusable
            fun provideClientApplicationId(appContext: Context): String = appContext.packageName

            /**
             * The unchecked cast throws if the system service lookup returns null.
             */
            @Provides
            @Reusable
            fun provideConnectivityManager(appContext: Context): ConnectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            /**
             * The literal "CORE_MODULE" given to KeyValueStoreImpl equals MODULE_NAME; the
             * key-value store is also one of the consumers of LiUncaughtExceptionHandler, the
             * Mutex and Gson.
             */
            @ModuleType("CORE_MODULE")
            @Provides
            @Reusable
            fun provideCoreKeyValueStoreImpl(
                appContext: Context,
                @ModuleType("CORE_MODULE") logger: Logger,
                @CoroutineContextType("IO_COROUTINE_CONTEXT")
                ioCoroutineContext: CoroutineContext,
                liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
                mutex: Mutex,
                gson: Gson
            ): KeyValueStore =
                KeyValueStoreImpl(
                    appContext,
                    "CORE_MODULE",
                    logger,
                    ioCoroutineContext,
                    liUncaughtExceptionHandler,
                    mutex,
                    gson
                )

            /**
             * Arguments are passed positionally in the order context, IO context, prefix tag,
             * module name, level, which differs from this method's parameter order.
             */
            @ModuleType("CORE_MODULE")
            @Provides
            @Reusable
            fun provideCoreLogcatLogger(
                appContext: Context,
                logcatLoggingLevel: LogcatLoggingLevel,
                @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String,
                @CoroutineContextType("IO_COROUTINE_CONTEXT")
                ioCoroutineContext: CoroutineContext
            ): Logger =
                LogcatLogger(
                    appContext,
                    ioCoroutineContext,
                    prefixTag,
                    "CORE_MODULE",
                    logcatLoggingLevel
                )

            @SdkProperty("LAN_SDK_VERSION")
            @Provides
            @Reusable
            fun provideLanSdkVersion(): String = "0.0.6"

            /**
             * A fresh, unlocked Mutex is created each time Dagger calls this provider.
             */
            @Provides
            @Reusable
            fun provideMutex(): Mutex = Mutex()

            @Provides
            @Reusable
            fun providePowerManager(appContext: Context): PowerManager =
                appContext.getSystemService(Context.POWER_SERVICE) as PowerManager

            /**
             * A new lock per call, with the same sharing limits as the Mutex above.
             */
            @Provides
            @Reusable
            fun provideReentrantLock(): ReentrantLock = ReentrantLock()

            /**
             * One permit means at most one coroutine holds the semaphore at a time.
             */
            @SemaphorePermits(1)
            @Provides
            @Reusable
            fun provideSemaphore(): Semaphore = Semaphore(1)

            /**
             * Tries to fetch an existing WorkManager first and falls back to initializing one with
             * the SDK's own configuration.
             */
            @Provides
            @Reusable
            fun provideWorkManager(
                appContext: Context,
                @ModuleType("CORE_MODULE") logger: Logger,
                logcatLoggingLevel: LogcatLoggingLevel
            ): WorkManager? {
                // Attempt to get WorkManager instance (app might auto-initialize it)
                var workManagerInstance: WorkManager? = null
                // WorkManager.getInstance throws IllegalStateException when WorkManager has not
                // been initialized, which moves control to the manual path.
                try {
                    workManagerInstance = WorkManager.getInstance(appContext)
                    logger.debug("CORE_MODULE", {
                        "WorkManager instance is auto initialized"
                    })
                    // Returning here skips manual initialization, so the app's own configuration
                    // stays in effect.
                    return workManagerInstance
                } catch (e: IllegalStateException) {
                    // Thrown if WorkManager is not initialized
                }

                // Manually initialize WorkManager if not already initialized
                try {
                    val builder =
                        Configuration.Builder().apply {
                            // DEBUG maps to Log.VERBOSE and every other level maps to Log.INFO, so
                            // only DEBUG makes WorkManager's internal logging verbose.
                            if (logcatLoggingLevel == LogcatLoggingLevel.DEBUG) {
                                setMinimumLoggingLevel(Log.VERBOSE)
                            } else {
                                setMinimumLoggingLevel(Log.INFO)
                            }
                        }
                    // Initialization has to happen before getInstance on this path, otherwise
                    // getInstance would throw again.
                    WorkManager.initialize(appContext, builder.build())
                    workManagerInstance = WorkManager.getInstance(appContext)
                    logger.debug("CORE_MODULE", {
                        "WorkManager instance is manually initialized by the SDK"
                    })
                } catch (e: Exception) {
                    // Any exception from building, initializing or fetching is logged, and
                    // workManagerInstance stays null unless getInstance had already succeeded.
                    logger.error("CORE_MODULE", { "Failed to initialize WorkManager" }, e)
                }
                return workManagerInstance
            }
        }
    }

    /**
     * Every argument is bound as an instance; the qualifiers are needed because three Strings and
     * three CoroutineContexts would otherwise share one Dagger key per type.
     */
    @Component.Factory
    interface Factory {
        /**
         * Every qualified instance here must be passed with matching annotations at the call site,
         * and all eleven are required because none is nullable.
         */
        fun create(
            @BindsInstance appContext: Context,
            @BindsInstance
            @SdkProperty("CLIENT_VERSION")
            clientVersion: String,
            @BindsInstance
            @SdkProperty("CLIENT_API_KEY")
            clientApiKey: String,
            @BindsInstance networkServiceImpl: NetworkService,
            @BindsInstance
            @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
            defaultCoroutineContext: CoroutineContext,
            @BindsInstance
            @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
            mainCoroutineContext: CoroutineContext,
            @BindsInstance
            @CoroutineContextType("IO_COROUTINE_CONTEXT")
            ioCoroutineContext: CoroutineContext,
            @BindsInstance logcatLoggingLevel: LogcatLoggingLevel,
            @BindsInstance
            @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY")
            handleSdkCrashesGracefully: Boolean,
            @BindsInstance gson: Gson,
            @BindsInstance @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String
        ): CoreComponent
    }

    companion object {
        /**
         * Has the same value as the "CORE_MODULE" literals used in the qualifiers, store name and
         * log calls; changing one without the others splits them.
         */
        const val MODULE_NAME = "CORE_MODULE"
    }
}
