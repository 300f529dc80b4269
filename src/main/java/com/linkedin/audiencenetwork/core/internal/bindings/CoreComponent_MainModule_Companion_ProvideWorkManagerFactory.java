/*
 * Produces the WorkManager by handing the application Context, the core Logger and the
 * LogcatLoggingLevel to the module's companion provider. Each get() first pulls all three values
 * from their providers, in that order, and then calls the static provideWorkManager. The factory
 * caches nothing itself, so any single-instance behavior comes from whoever wraps it.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;

import android.content.Context;

import androidx.work.WorkManager;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvideWorkManagerFactory implements Factory<WorkManager> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<LogcatLoggingLevel> logcatLoggingLevelProvider;

  public CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider, Provider<LogcatLoggingLevel> logcatLoggingLevelProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
  }

  @Override
  public WorkManager get() {
    // Providers are read at call time, not at construction, so each get() sees whatever its three
    // providers currently supply.
    return provideWorkManager(this.appContextProvider.get(), this.loggerProvider.get(), this.logcatLoggingLevelProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideWorkManagerFactory create(
      Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<LogcatLoggingLevel> logcatLoggingLevelProvider) {
    return new CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(appContextProvider, loggerProvider, logcatLoggingLevelProvider);
  }

  public static WorkManager provideWorkManager(Context context, Logger logger,
      LogcatLoggingLevel logcatLoggingLevel) {
    // Unlike the other factories here, the module's result is returned without a non-null check.
    return CoreComponent.MainModule.Companion.provideWorkManager(context, logger, logcatLoggingLevel);
  }
}
