/*
 * Builds the core dependency graph: factory() hands out a Factory whose create() null-checks
 * eleven runtime values and passes them to CoreComponentImpl. The constructor stores those values,
 * then initialize() wires them into providers in dependency order, wrapping most services in
 * DoubleCheck so each is created once per component on first request. Accessors either return a
 * stored value, read a provider, or call a module method directly on every access. Authentication,
 * LAN SDK data and telemetry refer to each other, so a DelegateFactory stands in for
 * authentication until its real provider is set.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import kotlin.coroutines.CoroutineContext;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.CapabilitiesHelper;
import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.CoreService;
import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.ClockImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;
import com.linkedin.audiencenetwork.core.tracking.TrackingService;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Provider;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.Semaphore;

public final class DaggerCoreComponent {
  private DaggerCoreComponent() {
  }

  /**
   * Each call returns a new Factory, and each create() on it yields an independent graph, so
   * scoped objects are per component, not per process.
   */
  public static CoreComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Holds one graph instance. Its DoubleCheck-wrapped provider fields cache the scoped objects, so
   * those objects share this component's lifetime.
   */
  private static final class CoreComponentImpl implements CoreComponent {
    private final CoreComponentImpl coreComponentImpl = this;

    /**
     * Values supplied at creation are kept here for direct accessors, and are also wrapped as
     * InstanceFactory providers for factories that need them as dependencies.
     */
    private final Context appContext;

    private final String clientVersion;

    private final String clientApiKey;

    private final CoroutineContext defaultCoroutineContext;

    private final CoroutineContext mainCoroutineContext;

    private final CoroutineContext ioCoroutineContext;

    private final LogcatLoggingLevel logcatLoggingLevel;

    private final Boolean handleSdkCrashesGracefully;

    private final Gson gson;

    private final NetworkService networkServiceImpl;

    private final String prefixTag;

    /**
     * These raw Provider fields are assigned only in initialize(), and accessors cast their
     * results to the expected type.
     */
    private Provider accessTokenBuilderProvider;

    private Provider appContextProvider;

    private Provider authenticationServiceImplProvider;

    private Provider bindCapabilitiesHelperProvider;

    private Provider bindClockProvider;

    private Provider bindCoreServiceProvider;

    private Provider clientApiKeyProvider;

    private Provider clientVersionProvider;

    private Provider defaultCoroutineContextProvider;

    private Provider gsonProvider;

    private Provider handleSdkCrashesGracefullyProvider;

    private Provider ioCoroutineContextProvider;

    private Provider logcatLoggingLevelProvider;

    private Provider mainCoroutineContextProvider;

    private Provider networkServiceImplProvider;

    private Provider prefixTagProvider;

    private Provider provideAuthHttpInterceptorProvider;

    private Provider provideClientApplicationIdProvider;

    private Provider provideConnectivityManagerProvider;

    private Provider provideCoreKeyValueStoreImplProvider;

    private Provider provideCoreLogcatLoggerProvider;

    private Provider provideWorkManagerProvider;

    private Provider capabilitiesHelperImplProvider;

    private Provider coreServiceImplProvider;

    private Provider liUncaughtExceptionHandlerImplProvider;

    private Provider lanSdkDataProviderImplProvider;

    private Provider telemetryServiceImplProvider;

    private Provider trackingServiceImplProvider;

    private CoreComponentImpl(Context appContext, String clientVersion, String clientApiKey,
        NetworkService networkServiceImpl, CoroutineContext defaultCoroutineContext,
        CoroutineContext mainCoroutineContext, CoroutineContext ioCoroutineContext,
        LogcatLoggingLevel logcatLoggingLevel, Boolean handleSdkCrashesGracefully, Gson gson,
        String prefixTag) {
      this.appContext = appContext;
      this.clientVersion = clientVersion;
      this.clientApiKey = clientApiKey;
      this.defaultCoroutineContext = defaultCoroutineContext;
      this.mainCoroutineContext = mainCoroutineContext;
      this.ioCoroutineContext = ioCoroutineContext;
      this.logcatLoggingLevel = logcatLoggingLevel;
      this.handleSdkCrashesGracefully = handleSdkCrashesGracefully;
      this.gson = gson;
      this.networkServiceImpl = networkServiceImpl;
      this.prefixTag = prefixTag;
      // Wiring happens in the constructor, so every provider field, including the delegate's
      // target, is set before any accessor can be called.
      initialize(appContext, clientVersion, clientApiKey, networkServiceImpl, defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext, logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag);
    }

    @SuppressWarnings("unchecked")
    private void initialize(Context appContext, String clientVersion, String clientApiKey,
        NetworkService networkServiceImpl, CoroutineContext defaultCoroutineContext,
        CoroutineContext mainCoroutineContext, CoroutineContext ioCoroutineContext,
        LogcatLoggingLevel logcatLoggingLevel, Boolean handleSdkCrashesGracefully, Gson gson,
        String prefixTag) {
      // InstanceFactory wraps an existing value and returns that same object on every get().
      this.appContextProvider = InstanceFactory.create(appContext);
      this.logcatLoggingLevelProvider = InstanceFactory.create(logcatLoggingLevel);
      this.prefixTagProvider = InstanceFactory.create(prefixTag);
      this.ioCoroutineContextProvider = InstanceFactory.create(ioCoroutineContext);
      // The logger is a per-component singleton: DoubleCheck calls the underlying factory on the
      // first get() only and returns the cached result afterwards, locking so that concurrent
      // first calls still build one instance. Its four inputs must already be assigned, because
      // create() captures the provider references now, and a field still null here would be
      // captured as null.
      this.provideCoreLogcatLoggerProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory.create(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider));
      this.defaultCoroutineContextProvider = InstanceFactory.create(defaultCoroutineContext);
      this.mainCoroutineContextProvider = InstanceFactory.create(mainCoroutineContext);
      // Left unscoped, so every consumer's get() asks the module for a ConnectivityManager again.
      this.provideConnectivityManagerProvider = CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory.create(appContextProvider);
      this.handleSdkCrashesGracefullyProvider = InstanceFactory.create(handleSdkCrashesGracefully);
      // One cached exception handler is shared by the capabilities helper, the key-value store,
      // authentication, telemetry and tracking.
      this.liUncaughtExceptionHandlerImplProvider = DoubleCheck.provider(LiUncaughtExceptionHandlerImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, handleSdkCrashesGracefullyProvider));
      // The Impl factory stays unscoped and the bind provider wraps it, so the helper is built
      // once whether it is reached through capabilitiesHelper() or as the core service's
      // dependency.
      this.capabilitiesHelperImplProvider = CapabilitiesHelperImpl_Factory.create(appContextProvider, liUncaughtExceptionHandlerImplProvider);
      this.bindCapabilitiesHelperProvider = DoubleCheck.provider(capabilitiesHelperImplProvider);
      // Receives the Mutex factory itself, not a Mutex, so each get() on it calls provideMutex()
      // again. Nothing in this graph caches the mutex, so whether the core service, key-value
      // store and authentication share one depends only on the module method.
      this.coreServiceImplProvider = CoreServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), provideConnectivityManagerProvider, bindCapabilitiesHelperProvider);
      this.bindCoreServiceProvider = DoubleCheck.provider(coreServiceImplProvider);
      this.gsonProvider = InstanceFactory.create(gson);
      // The first keyValueStore() call, or the first authentication build, creates the store with
      // Gson and the exception handler, and later requests reuse it.
      this.provideCoreKeyValueStoreImplProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerImplProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), gsonProvider));
      this.clientApiKeyProvider = InstanceFactory.create(clientApiKey);
      this.networkServiceImplProvider = InstanceFactory.create(networkServiceImpl);
      // Clock has no dependencies, and DoubleCheck makes it one instance shared by the token
      // builder, authentication and clock().
      this.bindClockProvider = DoubleCheck.provider(ClockImpl_Factory.create());
      this.accessTokenBuilderProvider = DoubleCheck.provider(AccessTokenBuilder_Factory.create(provideCoreLogcatLoggerProvider, bindClockProvider));
      // Unscoped, so the application id is recomputed from the context on every get().
      this.provideClientApplicationIdProvider = CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory.create(appContextProvider);
      this.clientVersionProvider = InstanceFactory.create(clientVersion);
      // Authentication depends on LAN data and telemetry, which depend on authentication; the delegate breaks the cycle.
      this.authenticationServiceImplProvider = new DelegateFactory();
      // Passing the still-empty delegate is sound because DoubleCheck invokes nothing yet, and the
      // delegate's target is set before the constructor returns. This provider must also exist
      // before telemetry, which takes it as an argument.
      this.lanSdkDataProviderImplProvider = DoubleCheck.provider(LanSdkDataProviderImpl_Factory.create(provideClientApplicationIdProvider, clientVersionProvider, CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory.create(), authenticationServiceImplProvider));
      // Telemetry must be assigned before authentication's real provider is built, since that
      // factory takes it as an argument.
      this.telemetryServiceImplProvider = DoubleCheck.provider(TelemetryServiceImpl_Factory.create(provideCoreLogcatLoggerProvider, bindCoreServiceProvider, networkServiceImplProvider, liUncaughtExceptionHandlerImplProvider, ioCoroutineContextProvider, lanSdkDataProviderImplProvider));
      // setDelegate accepts one call only; a second call throws IllegalStateException. From here
      // on, a get() on the delegate builds and caches the authentication service once, through the
      // DoubleCheck it wraps.
      DelegateFactory.setDelegate(authenticationServiceImplProvider, DoubleCheck.provider(AuthenticationServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, liUncaughtExceptionHandlerImplProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, CoreComponent_MainModule_Companion_ProvideMutexFactory.create(), provideCoreKeyValueStoreImplProvider, clientApiKeyProvider, networkServiceImplProvider, accessTokenBuilderProvider, lanSdkDataProviderImplProvider, telemetryServiceImplProvider, bindClockProvider)));
      // Tracking depends only on the network service, the I/O context and the exception handler,
      // so it sits outside the cycle and could be wired anywhere after those three.
      this.trackingServiceImplProvider = DoubleCheck.provider(TrackingServiceImpl_Factory.create(networkServiceImplProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerImplProvider));
      // Scoped, so the module's provideWorkManager runs on the first workManager() call and its
      // result is reused afterwards.
      this.provideWorkManagerProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideWorkManagerFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, logcatLoggingLevelProvider));
      // The HTTP interceptor reads authentication through the delegate, so it gets the same cached
      // service as authenticationService().
      this.provideAuthHttpInterceptorProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory.create(provideCoreLogcatLoggerProvider, authenticationServiceImplProvider, ioCoroutineContextProvider));
    }

    @Override
    public Context appContext() {
      return appContext;
    }

    @Override
    public HttpInterceptor authHttpInterceptor() {
      // The cast is unchecked at compile time because the fields are raw Providers; a wrongly
      // wired provider would fail here with ClassCastException.
      return (HttpInterceptor) provideAuthHttpInterceptorProvider.get();
    }

    @Override
    public AuthenticationService authenticationService() {
      // Goes through the delegate, which forwards to the DoubleCheck set in initialize(). The
      // first call builds the service together with any of its scoped dependencies not yet
      // created.
      return (AuthenticationService) authenticationServiceImplProvider.get();
    }

    @Override
    public Calendar calendar() {
      // Not scoped: each call asks the module for a Calendar again.
      return CoreComponent_MainModule_Companion_ProvideCalendarFactory.provideCalendar();
    }

    @Override
    public CapabilitiesHelper capabilitiesHelper() {
      return (CapabilitiesHelper) bindCapabilitiesHelperProvider.get();
    }

    @Override
    public String clientApiKey() {
      return clientApiKey;
    }

    @Override
    public String clientApplicationId() {
      // Computed from the stored context on each call rather than through the provider built in
      // initialize(). Both paths go through ProvideClientApplicationIdFactory.
      return CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory.provideClientApplicationId(appContext);
    }

    @Override
    public String clientVersion() {
      return clientVersion;
    }

    @Override
    public Clock clock() {
      return (Clock) bindClockProvider.get();
    }

    @Override
    public ConnectivityManager connectivityManager() {
      return CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory.provideConnectivityManager(appContext);
    }

    @Override
    public CoreService coreService() {
      // Calling coreService() twice returns the same object, because bindCoreServiceProvider
      // memoizes the first result.
      return (CoreService) bindCoreServiceProvider.get();
    }

    @Override
    public CoroutineContext defaultCoroutineContext() {
      return defaultCoroutineContext;
    }

    @Override
    public Gson gson() {
      return gson;
    }

    @Override
    public boolean handleSdkCrashesGracefully() {
      // Auto-unboxes the stored Boolean, which cannot be null because create() boxes a primitive.
      return handleSdkCrashesGracefully;
    }

    @Override
    public CoroutineContext ioCoroutineContext() {
      return ioCoroutineContext;
    }

    @Override
    public KeyValueStore keyValueStore() {
      return (KeyValueStore) provideCoreKeyValueStoreImplProvider.get();
    }

    @Override
    public LanSdkDataProvider lanSdkDataProvider() {
      return (LanSdkDataProvider) lanSdkDataProviderImplProvider.get();
    }

    @Override
    public String lanSdkVersion() {
      return CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory.provideLanSdkVersion();
    }

    @Override
    public LiUncaughtExceptionHandler liUncaughtExceptionHandler() {
      return (LiUncaughtExceptionHandler) liUncaughtExceptionHandlerImplProvider.get();
    }

    @Override
    public Logger logcatLogger() {
      return (Logger) provideCoreLogcatLoggerProvider.get();
    }

    @Override
    public LogcatLoggingLevel logcatLoggingLevel() {
      return logcatLoggingLevel;
    }

    @Override
    public CoroutineContext mainCoroutineContext() {
      return mainCoroutineContext;
    }

    @Override
    public Mutex mutex() {
      // Calls the module directly, so two calls to mutex() run provideMutex() twice; whether they
      // return the same lock is up to the module.
      return CoreComponent_MainModule_Companion_ProvideMutexFactory.provideMutex();
    }

    @Override
    public NetworkService networkService() {
      return networkServiceImpl;
    }

    @Override
    public PowerManager powerManager() {
      // No provider in initialize() uses the PowerManager; only this accessor builds it, from the
      // stored context, on every call.
      return CoreComponent_MainModule_Companion_ProvidePowerManagerFactory.providePowerManager(appContext);
    }

    @Override
    public String prefixTag() {
      return prefixTag;
    }

    @Override
    public ReentrantLock reentrantLock() {
      // Like mutex() and semaphore(), this is unscoped and resolved by a direct module call on
      // each access.
      return CoreComponent_MainModule_Companion_ProvideReentrantLockFactory.provideReentrantLock();
    }

    @Override
    public Semaphore semaphore() {
      return CoreComponent_MainModule_Companion_ProvideSemaphoreFactory.provideSemaphore();
    }

    @Override
    public TelemetryService telemetryService() {
      return (TelemetryService) telemetryServiceImplProvider.get();
    }

    @Override
    public TrackingService trackingService() {
      return (TrackingService) trackingServiceImplProvider.get();
    }

    @Override
    public WorkManager workManager() {
      // Cached after the first call, so later calls skip the module and its logger and level
      // inputs.
      return (WorkManager) provideWorkManagerProvider.get();
    }
  }

  /**
   * Only this create() constructs CoreComponentImpl.
   */
  private static final class Factory implements CoreComponent.Factory {
    @Override
    public CoreComponent create(Context appContext, String clientVersion, String clientApiKey,
        NetworkService networkServiceImpl, CoroutineContext defaultCoroutineContext,
        CoroutineContext mainCoroutineContext, CoroutineContext ioCoroutineContext,
        LogcatLoggingLevel logcatLoggingLevel, boolean handleSdkCrashesGracefully, Gson gson,
        String prefixTag) {
      // Each argument is checked before the component is built, so a null fails at once with
      // NullPointerException rather than later inside a provider.
      Preconditions.checkNotNull(appContext);
      Preconditions.checkNotNull(clientVersion);
      Preconditions.checkNotNull(clientApiKey);
      Preconditions.checkNotNull(networkServiceImpl);
      Preconditions.checkNotNull(defaultCoroutineContext);
      Preconditions.checkNotNull(mainCoroutineContext);
      Preconditions.checkNotNull(ioCoroutineContext);
      Preconditions.checkNotNull(logcatLoggingLevel);
      // A boxed primitive is never null, so this check cannot fail.
      Preconditions.checkNotNull(Boolean.valueOf(handleSdkCrashesGracefully));
      Preconditions.checkNotNull(gson);
      Preconditions.checkNotNull(prefixTag);
      // The primitive boolean is boxed again when passed to the constructor's Boolean parameter.
      return new CoreComponentImpl(appContext, clientVersion, clientApiKey, networkServiceImpl, defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext, logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag);
    }
  }
}
