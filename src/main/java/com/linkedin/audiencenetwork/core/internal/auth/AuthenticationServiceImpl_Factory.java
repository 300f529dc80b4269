/*
 * Dagger factory that gathers the thirteen inputs of AuthenticationServiceImpl and builds a new
 * one on each get(). Twelve providers are resolved at once in get(); lanSdkDataProviderProvider
 * alone is handed over unresolved. That matters because LanSdkDataProviderImpl_Factory takes an
 * AuthenticationService, so resolving the data provider while this service is being built would
 * ask for this service again before it exists. Keeping that one input lazy lets both objects be
 * built.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import android.content.Context;
import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.sync.Mutex;

/**
 * Builds an AuthenticationServiceImpl; the LanSdkDataProvider goes in as its Provider, read later (it depends on this service).
 */
public final class AuthenticationServiceImpl_Factory implements Factory<AuthenticationServiceImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  /**
   * The IO and main coroutine contexts share one type, so only their position separates them;
   * swapping them compiles but runs work on the wrong context.
   */
  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<CoroutineContext> mainCoroutineContextProvider;

  private final Provider<Mutex> mutexProvider;

  private final Provider<KeyValueStore> keyValueStoreProvider;

  /**
   * A bare String, like the app id, client version, SDK version and log prefix bindings elsewhere;
   * only the qualifier in the component decides which string lands here, so wiring the wrong one
   * would still compile.
   */
  private final Provider<String> clientApiKeyProvider;

  private final Provider<NetworkService> networkServiceProvider;

  private final Provider<AccessTokenBuilder> accessTokenBuilderProvider;

  /**
   * Kept as a Provider and passed on as such; it is the only field here never read in get().
   */
  private final Provider<LanSdkDataProvider> lanSdkDataProviderProvider;

  private final Provider<TelemetryService> telemetryServiceProvider;

  private final Provider<Clock> clockProvider;

  public AuthenticationServiceImpl_Factory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<KeyValueStore> keyValueStoreProvider, Provider<String> clientApiKeyProvider, Provider<NetworkService> networkServiceProvider, Provider<AccessTokenBuilder> accessTokenBuilderProvider, Provider<LanSdkDataProvider> lanSdkDataProviderProvider, Provider<TelemetryService> telemetryServiceProvider, Provider<Clock> clockProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.mainCoroutineContextProvider = mainCoroutineContextProvider;
    this.mutexProvider = mutexProvider;
    this.keyValueStoreProvider = keyValueStoreProvider;
    this.clientApiKeyProvider = clientApiKeyProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.accessTokenBuilderProvider = accessTokenBuilderProvider;
    this.lanSdkDataProviderProvider = lanSdkDataProviderProvider;
    this.telemetryServiceProvider = telemetryServiceProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public AuthenticationServiceImpl get() {
    // Every argument but lanSdkDataProviderProvider ends in .get(); the provider object itself
    // goes to newInstance, so building this service never builds a LanSdkDataProvider.
    return newInstance(appContextProvider.get(), loggerProvider.get(), liUncaughtExceptionHandlerProvider.get(), ioCoroutineContextProvider.get(), mainCoroutineContextProvider.get(), mutexProvider.get(), keyValueStoreProvider.get(), clientApiKeyProvider.get(), networkServiceProvider.get(), accessTokenBuilderProvider.get(), lanSdkDataProviderProvider, telemetryServiceProvider.get(), clockProvider.get());
  }

  public static AuthenticationServiceImpl_Factory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<KeyValueStore> keyValueStoreProvider, Provider<String> clientApiKeyProvider, Provider<NetworkService> networkServiceProvider, Provider<AccessTokenBuilder> accessTokenBuilderProvider, Provider<LanSdkDataProvider> lanSdkDataProviderProvider, Provider<TelemetryService> telemetryServiceProvider, Provider<Clock> clockProvider) {
    return new AuthenticationServiceImpl_Factory(appContextProvider, loggerProvider, liUncaughtExceptionHandlerProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, mutexProvider, keyValueStoreProvider, clientApiKeyProvider, networkServiceProvider, accessTokenBuilderProvider, lanSdkDataProviderProvider, telemetryServiceProvider, clockProvider);
  }

  /**
   * The eleventh parameter is a Provider, not an instance, so direct callers must also pass a
   * provider there, matching the constructor.
   */
  public static AuthenticationServiceImpl newInstance(Context appContext, Logger logger, LiUncaughtExceptionHandler liUncaughtExceptionHandler, CoroutineContext ioCoroutineContext, CoroutineContext mainCoroutineContext, Mutex mutex, KeyValueStore keyValueStore, String clientApiKey, NetworkService networkService, AccessTokenBuilder accessTokenBuilder, Provider<LanSdkDataProvider> lanSdkDataProvider, TelemetryService telemetryService, Clock clock) {
    return new AuthenticationServiceImpl(appContext, logger, liUncaughtExceptionHandler, ioCoroutineContext, mainCoroutineContext, mutex, keyValueStore, clientApiKey, networkService, accessTokenBuilder, lanSdkDataProvider, telemetryService, clock);
  }
}
