/*
 * Keeps the SDK's core runtime state: a one-time initialization flag, one shared system network
 * callback that forwards events to many SDK listeners, and the app component callbacks registered
 * with the application context. The first network listener added, or initialization, registers a
 * forwarding callback with ConnectivityManager. Each event is passed on to every listener in the
 * set. Removing the last listener unregisters it. initialize and shutdown each launch a coroutine
 * on the default context and take the shared mutex, so one cannot interleave with the other.
 * shutdown undoes what initialization and the add methods registered.
 */
package com.linkedin.audiencenetwork.core.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.internal.data.BidderTokenProvider
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * All collaborators are injected; the mutex is held by both initialize and shutdown, so a shutdown
 * launched during initialization waits until initialization, including its completion callback,
 * has finished.
 */
internal class CoreServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    private val connectivityManager: ConnectivityManager,
    private val capabilitiesHelper: CapabilitiesHelper
) : CoreService {

    // The component callbacks registered with the application context.
    private val appComponentCallbacks = Collections.synchronizedList(mutableListOf<AppComponentCallback>())

    // A flag to prevent multiple initialization attempts.
    @Volatile
    private var isCoreServiceInitialized = false

    // The network callback registered with the ConnectivityManager.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // The set of users of NetworkCallback in the SDK.
    private val networkCallbackUsers: MutableSet<ConnectivityManager.NetworkCallback> =
        Collections.synchronizedSet(mutableSetOf<ConnectivityManager.NetworkCallback>())

    /**
     * Runs under this instance's monitor, the same lock held by addNetworkCallback,
     * removeNetworkCallback and unregisterNetworkCallback, so two callers cannot both see a null
     * field and register twice.
     */
    @Synchronized
    private fun registerNetworkCallback() {
        logger.debug("CoreServiceImpl", { "registerNetworkCallback() called" })

        // One shared system callback serves every user: it is not registered a second time.
        if (networkCallback != null) {
            return
        }

        // A null answer counts as not granted; returning leaves the field null, so a later call
        // from initialize or from a first listener can try again once the permission exists.
        if (capabilitiesHelper.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE") != true) {
            logger.debug("CoreServiceImpl", { "Missing permission 'android.permission.ACCESS_NETWORK_STATE', returning..." })
            return
        }

        // Each override calls super, logs, then loops over the listeners while holding the set's
        // own monitor, because iterating a Collections.synchronizedSet needs that manual lock to
        // avoid concurrent modification.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onAvailable(network: $network) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onAvailable(network) }
                }
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onBlockedStatusChanged(network: $network, blocked: $blocked) called" })
                // onBlockedStatusChanged exists on NetworkCallback only from Android Q, so on
                // older releases the event is logged but not forwarded to listeners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach { it.onBlockedStatusChanged(network, blocked) }
                    }
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onCapabilitiesChanged(network: $network, networkCapabilities: $networkCapabilities) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onCapabilitiesChanged(network, networkCapabilities) }
                }
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onLinkPropertiesChanged(network: $network, linkProperties: $linkProperties) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onLinkPropertiesChanged(network, linkProperties) }
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onLosing(network: $network, maxMsToLive: $maxMsToLive) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onLosing(network, maxMsToLive) }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                logger.debug("CoreServiceImpl", { "NetworkCallback#onLost(network: $network) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { it.onLost(network) }
                }
            }

            override fun onUnavailable() {
                super.onUnavailable()
                logger.debug("CoreServiceImpl", { "NetworkCallback#onUnavailable() called" })
                // onUnavailable exists on NetworkCallback only from Android O, so it is forwarded
                // to listeners only from that release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach { it.onUnavailable() }
                    }
                }
            }
        }

        // registerDefaultNetworkCallback is available from Android N; below that only the
        // request-based registration exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Try the default network callback first on Android N and above.
            if (!registerNetworkCallbackForApi24Plus()) {
                // Fall back to a plain network request if registering the default callback failed.
                registerNetworkCallbackForApi21Plus()
            }
        } else {
            registerNetworkCallbackForApi21Plus()
        }
    }

    /**
     * Listens only for Wi-Fi transport, so on this path listeners hear nothing about cellular
     * networks. A thrown exception is logged and swallowed, and the field stays set, so
     * registerNetworkCallback returns early until unregisterNetworkCallback clears it.
     */
    private fun registerNetworkCallbackForApi21Plus() {

        try {

            // Android Lollipop approach: listen for Wi-Fi networks
            networkCallback?.let {
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build(),
                    it
                )
            }
        } catch (e: Exception) {
            logger.warn("CoreServiceImpl", {
                "Exception when calling 'connectivityManager.registerNetworkCallback'"
            }, e)
        }
    }

    /**
     * Returns true only when registerDefaultNetworkCallback returned without throwing. A null
     * field or any exception gives false, which makes the caller fall back to the Wi-Fi request.
     */
    private fun registerNetworkCallbackForApi24Plus(): Boolean {

        var success = false

        try {

            // Android Nougat approach: listen for the default network
            networkCallback?.let {
                connectivityManager.registerDefaultNetworkCallback(it)
                success = true
            }
        } catch (e: SecurityException) {
            // SecurityException is caught ahead of the general case only so that it is logged with
            // its own message; both paths leave success false.
            logger.warn("CoreServiceImpl", {
                "Android 11 Security exception bug when " +
                        "calling 'connectivityManager.registerDefaultNetworkCallback'"
            }, e)
        } catch (e: Exception) {
            logger.warn("CoreServiceImpl", {
                "Exception when calling 'connectivityManager.registerDefaultNetworkCallback'"
            }, e)
        }

        return success
    }

    @Synchronized
    private fun unregisterNetworkCallback() {
        // The field is cleared even when unregistering throws, so the next registration builds a
        // new forwarding object instead of reusing this one.
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                logger.warn("CoreServiceImpl", {
                    "Exception when calling 'connectivityManager.unregisterNetworkCallback()'"
                }, e)
            }
            networkCallback = null
        }
    }

    /**
     * Each call creates a new wrapper, so passing the same lambda twice registers two callbacks;
     * the list is not deduplicated.
     */
    override fun addAppComponentCallback(callback: () -> Unit) {
        val componentCallback = AppComponentCallback(
            callback,
            logger,
            defaultCoroutineContext
        )
        // Every component callback is kept here, and shutdown unregisters them all.
        appComponentCallbacks.add(componentCallback)
        appContext.applicationContext.registerComponentCallbacks(componentCallback)
    }

    @Synchronized
    override fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        logger.debug("CoreServiceImpl", { "addNetworkCallback(callback: $callback) called" })
        // The set ignores duplicates. Registration is tried only when the size becomes exactly 1.
        // For example, the first add gives size 1 and registers; a second distinct add gives size
        // 2 and reuses the shared callback.
        networkCallbackUsers.add(callback)
        if (networkCallbackUsers.size == 1) {
            registerNetworkCallback()
        }
    }

    /**
     * A new BidderTokenProvider is built on the IO context for every call. If fetching throws, the
     * exception reaches the caller and no telemetry is sent.
     */
    override suspend fun fetchBidderToken(): String {
        return withContext(ioCoroutineContext) {
            val bidderTokenProvider = BidderTokenProvider(
                logger,
                appContext,
                ioCoroutineContext
            )
            val token = bidderTokenProvider.fetchBase64EncodedBidderToken()
            // Safe calls skip the report when no component or telemetry service is available; the
            // token is returned either way.
            CoreServiceProvider.component?.telemetryService()?.reportEvent(
                TelemetryEvent(
                    TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE,
                    TelemetryEventSeverity.INFO,
                    System.currentTimeMillis(),
                    "Successfully generated Base64 encoded bidder token: $token"
                ),
                true
            )
            token
        }
    }

    @SuppressLint("MissingPermission")
    override fun initialize(complete: (Boolean) -> Unit) {
        logger.debug("CoreServiceImpl", { "initialize() called" })

        // Uses a fresh scope that no lifecycle owns, so initialize returns at once and the result
        // arrives later through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug("CoreServiceImpl", { "initialize() called" })
            mutex.withLock {

                // ensure that 'initialize' only runs once
                if (isCoreServiceInitialized) {
                    logger.debug("CoreServiceImpl", { "Already initialized!" })
                } else {
                    // Normal initialization
                    val initializeScenario = if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        "for_shutdown"
                    } else {

                        // register for connectivity
                        registerNetworkCallback()
                        ""
                    }

                    // The flag is set in both branches. In the for_shutdown case no network
                    // callback is registered, yet the service still counts as initialized; the
                    // scenario string is used only in the log line.
                    isCoreServiceInitialized = true
                    logger.debug("CoreServiceImpl", { "initialize($initializeScenario) success? $isCoreServiceInitialized" })
                }

                // complete runs on the main context while the mutex is still held, and a repeat
                // call also receives true.
                withContext(mainCoroutineContext) {
                    complete(isCoreServiceInitialized)
                }
            }
        }
    }

    /**
     * Reads the volatile flag without the mutex, so it returns false until the launched initialize
     * coroutine has set it.
     */
    override fun isInitialized(): Boolean {
        return isCoreServiceInitialized
    }

    @Synchronized
    override fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        logger.debug("CoreServiceImpl", { "removeNetworkCallback(callback: $callback) called" })
        // Removing an unknown callback changes nothing. Once the set is empty,
        // unregisterNetworkCallback runs, and it does nothing when no system callback is held.
        networkCallbackUsers.remove(callback)
        if (networkCallbackUsers.isEmpty()) {
            unregisterNetworkCallback()
        }
    }

    /**
     * Runs asynchronously. The flag is cleared first, then the listener set, so a late system
     * event finds no one to forward to. Only then are the system callback and the component
     * callbacks unregistered.
     */
    override fun shutdown() {
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug("CoreServiceImpl", { "shutdown() called" })
            mutex.withLock {

                // proceed with shutdown
                isCoreServiceInitialized = false
                networkCallbackUsers.clear()
                unregisterNetworkCallback()
                // The list's monitor is held while iterating, which a Collections.synchronizedList
                // requires. Clearing afterwards means a second shutdown does not unregister the
                // same component callbacks again.
                synchronized(appComponentCallbacks) {
                    appComponentCallbacks.forEach { appContext.applicationContext.unregisterComponentCallbacks(it) }
                    appComponentCallbacks.clear()
                }
            }
        }
    }
}
