/*
 * Dagger factory for a String binding derived from the application context: get() resolves the
 * context, passes it to the module's provideClientApplicationId and throws a NullPointerException
 * if that returns null.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The host app's package name, read from the context on each get().
 */
public final class CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory implements Factory<String> {
  private final Provider<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public String get() {
    return provideClientApplicationId(appContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory create(Provider<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(appContextProvider);
  }

  /**
   * The result is a plain String, so it is kept apart from the other String bindings only by the
   * qualifier the component attaches to it; wiring it under another qualifier would still compile.
   */
  public static String provideClientApplicationId(Context appContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideClientApplicationId(appContext));
  }
}
