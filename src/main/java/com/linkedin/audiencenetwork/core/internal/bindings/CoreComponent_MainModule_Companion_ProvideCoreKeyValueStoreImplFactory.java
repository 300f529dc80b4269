/*
 * Dagger factory that resolves six inputs (context, logger, IO coroutine context, exception
 * handler, mutex and Gson) and hands them to the module's provideCoreKeyValueStoreImpl. The
 * binding exposes only the KeyValueStore interface, which is the type
 * AuthenticationServiceImpl_Factory takes. get() itself builds a new store on each call and
 * rejects a null result.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.sync.Mutex;

/**
 * Builds the core module's key-value store; the component scopes it.
 */
public final class CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory implements Factory<KeyValueStore> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  /**
   * This mutex is the same object as the ones given to CoreServiceImpl and
   * AuthenticationServiceImpl only if the component binds Mutex as one shared instance; this
   * factory cannot tell.
   */
  private final Provider<Mutex> mutexProvider;

  /**
   * Gson arrives as a binding, so the store receives whatever Gson instance the component provides
   * instead of making its own.
   */
  private final Provider<Gson> gsonProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<Mutex> mutexProvider, Provider<Gson> gsonProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.mutexProvider = mutexProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public KeyValueStore get() {
    // Every input is resolved before the module is called, so a failure in any provider surfaces
    // here, before a store exists.
    return provideCoreKeyValueStoreImpl(appContextProvider.get(), loggerProvider.get(), ioCoroutineContextProvider.get(), liUncaughtExceptionHandlerProvider.get(), mutexProvider.get(), gsonProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<Mutex> mutexProvider, Provider<Gson> gsonProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(appContextProvider, loggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider, mutexProvider, gsonProvider);
  }

  public static KeyValueStore provideCoreKeyValueStoreImpl(Context appContext, Logger logger, CoroutineContext ioCoroutineContext, LiUncaughtExceptionHandler liUncaughtExceptionHandler, Mutex mutex, Gson gson) {
    // The module method returns the interface type, so changing which implementation it builds
    // touches only that companion method, not this factory or its callers.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCoreKeyValueStoreImpl(appContext, logger, ioCoroutineContext, liUncaughtExceptionHandler, mutex, gson));
  }
}
