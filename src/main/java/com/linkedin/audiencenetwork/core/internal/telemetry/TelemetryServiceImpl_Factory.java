/*
 * Dagger factory that builds a TelemetryServiceImpl from a logger, the core service, a network
 * service, the exception handler, the IO coroutine context and a data provider. get() resolves the
 * first five but hands over lanSdkDataProviderProvider itself, the same pattern
 * AuthenticationServiceImpl_Factory uses. LanSdkDataProviderImpl needs an AuthenticationService,
 * and AuthenticationServiceImpl needs a TelemetryService, so if the bindings connect these types,
 * resolving the data provider here would loop back to telemetry before it exists.
 */
package com.linkedin.audiencenetwork.core.internal.telemetry;

import com.linkedin.audiencenetwork.core.CoreService;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;

/**
 * Builds a TelemetryServiceImpl; the LanSdkDataProvider goes in as its Provider, read when events are sent.
 */
public final class TelemetryServiceImpl_Factory implements Factory<TelemetryServiceImpl> {
  private final Provider<Logger> loggerProvider;

  /**
   * Resolved on every get(); which CoreService instance arrives, and whether it is shared, depends
   * on the component's binding.
   */
  private final Provider<CoreService> coreServiceProvider;

  private final Provider<NetworkService> networkServiceProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<LanSdkDataProvider> lanSdkDataProviderProvider;

  public TelemetryServiceImpl_Factory(Provider<Logger> loggerProvider, Provider<CoreService> coreServiceProvider, Provider<NetworkService> networkServiceProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LanSdkDataProvider> lanSdkDataProviderProvider) {
    this.loggerProvider = loggerProvider;
    this.coreServiceProvider = coreServiceProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.lanSdkDataProviderProvider = lanSdkDataProviderProvider;
  }

  @Override
  public TelemetryServiceImpl get() {
    // Unlike the other five arguments, the data provider is passed without .get(), so building
    // telemetry never builds a LanSdkDataProvider.
    return newInstance(loggerProvider.get(), coreServiceProvider.get(), networkServiceProvider.get(), liUncaughtExceptionHandlerProvider.get(), ioCoroutineContextProvider.get(), lanSdkDataProviderProvider);
  }

  public static TelemetryServiceImpl_Factory create(Provider<Logger> loggerProvider, Provider<CoreService> coreServiceProvider, Provider<NetworkService> networkServiceProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LanSdkDataProvider> lanSdkDataProviderProvider) {
    return new TelemetryServiceImpl_Factory(loggerProvider, coreServiceProvider, networkServiceProvider, liUncaughtExceptionHandlerProvider, ioCoroutineContextProvider, lanSdkDataProviderProvider);
  }

  /**
   * Direct callers must pass a Provider for the last argument too, matching the constructor.
   */
  public static TelemetryServiceImpl newInstance(Logger logger, CoreService coreService, NetworkService networkService, LiUncaughtExceptionHandler liUncaughtExceptionHandler, CoroutineContext ioCoroutineContext, Provider<LanSdkDataProvider> lanSdkDataProvider) {
    return new TelemetryServiceImpl(logger, coreService, networkService, liUncaughtExceptionHandler, ioCoroutineContext, lanSdkDataProvider);
  }
}
