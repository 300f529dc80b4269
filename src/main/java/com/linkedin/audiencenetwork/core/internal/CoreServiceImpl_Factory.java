/*
 * Dagger factory that builds a CoreServiceImpl from eight inputs: context, logger, three coroutine
 * contexts, a mutex, a connectivity manager and a capabilities helper. The component passes one
 * provider for each to create(). get() reads every provider once and forwards the values through
 * newInstance to the constructor in the same order. Nothing is cached here, so each get() yields a
 * new service, and any scoping of the service comes from the component that wraps this factory.
 */
package com.linkedin.audiencenetwork.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import com.linkedin.audiencenetwork.core.CapabilitiesHelper;
import com.linkedin.audiencenetwork.core.logging.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.sync.Mutex;

/**
 * Builds a CoreServiceImpl in its constructor's argument order.
 */
public final class CoreServiceImpl_Factory implements Factory<CoreServiceImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * The three CoroutineContext providers share one type, so only their position tells them apart;
   * swapping two arguments in create() or newInstance still compiles but hands the service the
   * wrong context.
   */
  private final Provider<CoroutineContext> defaultCoroutineContextProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<CoroutineContext> mainCoroutineContextProvider;

  /**
   * Whether this mutex is the same object given to other services depends on the component's
   * binding for Mutex, not on this factory.
   */
  private final Provider<Mutex> mutexProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<CapabilitiesHelper> capabilitiesHelperProvider;

  public CoreServiceImpl_Factory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> defaultCoroutineContextProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.defaultCoroutineContextProvider = defaultCoroutineContextProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.mainCoroutineContextProvider = mainCoroutineContextProvider;
    this.mutexProvider = mutexProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.capabilitiesHelperProvider = capabilitiesHelperProvider;
  }

  @Override
  public CoreServiceImpl get() {
    // Providers are read left to right, so any provider that builds its dependency on demand does
    // so now, not when the factory is created.
    return newInstance(appContextProvider.get(), loggerProvider.get(), defaultCoroutineContextProvider.get(), ioCoroutineContextProvider.get(), mainCoroutineContextProvider.get(), mutexProvider.get(), connectivityManagerProvider.get(), capabilitiesHelperProvider.get());
  }

  public static CoreServiceImpl_Factory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> defaultCoroutineContextProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
    return new CoreServiceImpl_Factory(appContextProvider, loggerProvider, defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, mutexProvider, connectivityManagerProvider, capabilitiesHelperProvider);
  }

  /**
   * Static path that skips the providers; argument order must match the CoreServiceImpl
   * constructor exactly, since three arguments share a type.
   */
  public static CoreServiceImpl newInstance(Context appContext, Logger logger, CoroutineContext defaultCoroutineContext, CoroutineContext ioCoroutineContext, CoroutineContext mainCoroutineContext, Mutex mutex, ConnectivityManager connectivityManager, CapabilitiesHelper capabilitiesHelper) {
    return new CoreServiceImpl(appContext, logger, defaultCoroutineContext, ioCoroutineContext, mainCoroutineContext, mutex, connectivityManager, capabilitiesHelper);
  }
}
