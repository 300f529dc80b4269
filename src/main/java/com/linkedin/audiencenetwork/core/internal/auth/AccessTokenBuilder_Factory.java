/*
 * Dagger factory that builds an AccessTokenBuilder from a logger and a clock, reading both
 * providers on every get(), so each call yields a new builder.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.logging.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds an AccessTokenBuilder on each get().
 */
public final class AccessTokenBuilder_Factory implements Factory<AccessTokenBuilder> {
  private final Provider<Logger> loggerProvider;

  private final Provider<Clock> clockProvider;

  public AccessTokenBuilder_Factory(Provider<Logger> loggerProvider, Provider<Clock> clockProvider) {
    this.loggerProvider = loggerProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public AccessTokenBuilder get() {
    return newInstance(loggerProvider.get(), clockProvider.get());
  }

  public static AccessTokenBuilder_Factory create(Provider<Logger> loggerProvider, Provider<Clock> clockProvider) {
    return new AccessTokenBuilder_Factory(loggerProvider, clockProvider);
  }

  /**
   * Static path for when the logger and clock are already resolved; the factory itself adds no
   * null checks before calling the constructor.
   */
  public static AccessTokenBuilder newInstance(Logger logger, Clock clock) {
    return new AccessTokenBuilder(logger, clock);
  }
}
