/*
 * Dagger factory that builds a Logger from the application context, a LogcatLoggingLevel, a prefix
 * tag and the IO coroutine context, through the module's provideCoreLogcatLogger. get() resolves
 * the four providers in that order and throws if the module returns null. Logger is the type
 * requested by the CoreServiceImpl, AuthenticationServiceImpl, TelemetryServiceImpl and key-value
 * store factories.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;

/**
 * Builds the core module's logger; the component scopes it (one per component).
 */
public final class CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory implements Factory<Logger> {
  private final Provider<Context> appContextProvider;

  /**
   * The logging level is itself a binding, so the threshold is chosen where the component is
   * built, not in this factory.
   */
  private final Provider<LogcatLoggingLevel> logcatLoggingLevelProvider;

  /**
   * A bare String like the app id and version bindings; only its qualifier keeps it apart from
   * them, so a wrong wiring would still compile.
   */
  private final Provider<String> prefixTagProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(Provider<Context> appContextProvider, Provider<LogcatLoggingLevel> logcatLoggingLevelProvider, Provider<String> prefixTagProvider, Provider<CoroutineContext> ioCoroutineContextProvider) {
    this.appContextProvider = appContextProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
    this.prefixTagProvider = prefixTagProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public Logger get() {
    return provideCoreLogcatLogger(appContextProvider.get(), logcatLoggingLevelProvider.get(), prefixTagProvider.get(), ioCoroutineContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory create(Provider<Context> appContextProvider, Provider<LogcatLoggingLevel> logcatLoggingLevelProvider, Provider<String> prefixTagProvider, Provider<CoroutineContext> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider);
  }

  public static Logger provideCoreLogcatLogger(Context appContext, LogcatLoggingLevel logcatLoggingLevel, String prefixTag, CoroutineContext ioCoroutineContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCoreLogcatLogger(appContext, logcatLoggingLevel, prefixTag, ioCoroutineContext));
  }
}
