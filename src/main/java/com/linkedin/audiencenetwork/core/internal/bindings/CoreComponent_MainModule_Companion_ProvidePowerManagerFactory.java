/*
 * Builds a PowerManager by passing the application Context to the module's companion provider. The
 * Context is read from the injected provider on each get(), and nothing is cached here.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;
import android.os.PowerManager;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvidePowerManagerFactory implements Factory<PowerManager> {
  private final Provider<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PowerManager get() {
    return providePowerManager(this.appContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvidePowerManagerFactory create(Provider<Context> appContextProvider) {
    // Unlike the stateless factories, each call makes a new factory bound to the given Context
    // provider.
    return new CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(appContextProvider);
  }

  public static PowerManager providePowerManager(Context context) {
    // Fails with NullPointerException if the module yields null for this context.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.providePowerManager(context));
  }
}
