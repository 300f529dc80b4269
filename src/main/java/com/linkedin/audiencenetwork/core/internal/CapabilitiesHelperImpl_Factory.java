/*
 * Dagger factory that builds a CapabilitiesHelperImpl from an application context and an exception
 * handler. get() reads both providers afresh and hands the values to newInstance. The factory
 * keeps no instance itself, so any reuse of the helper comes from how the component wraps this
 * factory.
 */
package com.linkedin.audiencenetwork.core.internal;

import android.content.Context;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a CapabilitiesHelperImpl on each get().
 */
public final class CapabilitiesHelperImpl_Factory implements Factory<CapabilitiesHelperImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider;

  public CapabilitiesHelperImpl_Factory(Provider<Context> appContextProvider, Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider) {
    this.appContextProvider = appContextProvider;
    this.exceptionHandlerProvider = exceptionHandlerProvider;
  }

  @Override
  public CapabilitiesHelperImpl get() {
    // Providers are read in constructor order, context first, and each call yields a new helper.
    return newInstance(appContextProvider.get(), exceptionHandlerProvider.get());
  }

  public static CapabilitiesHelperImpl_Factory create(Provider<Context> appContextProvider, Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider) {
    return new CapabilitiesHelperImpl_Factory(appContextProvider, exceptionHandlerProvider);
  }

  /**
   * Usable without any providers when the context and handler are already at hand.
   */
  public static CapabilitiesHelperImpl newInstance(Context appContext, LiUncaughtExceptionHandler exceptionHandler) {
    return new CapabilitiesHelperImpl(appContext, exceptionHandler);
  }
}
