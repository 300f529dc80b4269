/*
 * Dagger factory that turns the application context into a ConnectivityManager through the
 * module's provideConnectivityManager; ConnectivityManager is one of the types
 * CoreServiceImpl_Factory takes.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.net.ConnectivityManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Unscoped: each get() asks the context for the service again.
 */
public final class CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(appContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory create(Provider<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(appContextProvider);
  }

  public static ConnectivityManager provideConnectivityManager(Context appContext) {
    // checkNotNullFromProvides throws a NullPointerException if the module yields null, so a
    // missing connectivity service fails here at injection rather than later inside the service
    // that uses it.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideConnectivityManager(appContext));
  }
}
