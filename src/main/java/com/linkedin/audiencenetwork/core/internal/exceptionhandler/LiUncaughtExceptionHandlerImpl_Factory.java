/*
 * Dagger factory that builds a LiUncaughtExceptionHandlerImpl from the application context, a
 * logger and a handleSdkCrashesGracefully flag, resolving all three on every get(), so each call
 * makes a new handler.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler;

import android.content.Context;
import com.linkedin.audiencenetwork.core.logging.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a LiUncaughtExceptionHandlerImpl on each get().
 */
public final class LiUncaughtExceptionHandlerImpl_Factory implements Factory<LiUncaughtExceptionHandlerImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * The flag is read once per handler built; since a Boolean cannot change, a handler keeps the
   * value it was given even if the binding later yields another.
   */
  private final Provider<Boolean> handleSdkCrashesGracefullyProvider;

  public LiUncaughtExceptionHandlerImpl_Factory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<Boolean> handleSdkCrashesGracefullyProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.handleSdkCrashesGracefullyProvider = handleSdkCrashesGracefullyProvider;
  }

  @Override
  public LiUncaughtExceptionHandlerImpl get() {
    return newInstance(appContextProvider.get(), loggerProvider.get(), handleSdkCrashesGracefullyProvider.get());
  }

  public static LiUncaughtExceptionHandlerImpl_Factory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<Boolean> handleSdkCrashesGracefullyProvider) {
    return new LiUncaughtExceptionHandlerImpl_Factory(appContextProvider, loggerProvider, handleSdkCrashesGracefullyProvider);
  }

  /**
   * Takes the boxed Boolean, matching the provider's type, and passes it to the constructor
   * without unboxing.
   */
  public static LiUncaughtExceptionHandlerImpl newInstance(Context appContext, Logger logger, Boolean handleSdkCrashesGracefully) {
    return new LiUncaughtExceptionHandlerImpl(appContext, logger, handleSdkCrashesGracefully);
  }
}
