/*
 * Dagger factory that builds a TrackingServiceImpl from a network service, the IO coroutine
 * context and the exception handler, resolving all three on each get(), so every call gives a new
 * service. Unlike the telemetry and authentication factories, it takes no data provider or
 * authentication service, so it stays outside their dependency cycle.
 */
package com.linkedin.audiencenetwork.core.internal.tracking;

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;

/**
 * Builds a TrackingServiceImpl on each get().
 */
public final class TrackingServiceImpl_Factory implements Factory<TrackingServiceImpl> {
  private final Provider<NetworkService> networkServiceProvider;

  /**
   * The coroutine context type is shared by several bindings, so only the qualifier in the
   * component decides which context arrives here.
   */
  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  public TrackingServiceImpl_Factory(Provider<NetworkService> networkServiceProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider) {
    this.networkServiceProvider = networkServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
  }

  @Override
  public TrackingServiceImpl get() {
    return newInstance(networkServiceProvider.get(), ioCoroutineContextProvider.get(), liUncaughtExceptionHandlerProvider.get());
  }

  public static TrackingServiceImpl_Factory create(Provider<NetworkService> networkServiceProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider) {
    return new TrackingServiceImpl_Factory(networkServiceProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider);
  }

  /**
   * Argument order matches the TrackingServiceImpl constructor: network service, coroutine
   * context, then exception handler.
   */
  public static TrackingServiceImpl newInstance(NetworkService networkService, CoroutineContext ioCoroutineContext, LiUncaughtExceptionHandler liUncaughtExceptionHandler) {
    return new TrackingServiceImpl(networkService, ioCoroutineContext, liUncaughtExceptionHandler);
  }
}
