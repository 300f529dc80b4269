/*
 * Dagger factory with no inputs: create() hands out the InstanceHolder singleton, and get() calls
 * the module's provideLanSdkVersion each time, throwing if it returns null.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The SDK version fixed in the module; stateless, so one shared instance.
 */
public final class CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory implements Factory<String> {
  @Override
  public String get() {
    return provideLanSdkVersion();
  }

  public static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The nested holder defers construction of the shared factory until create() is first called.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory();
  }

  public static String provideLanSdkVersion() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideLanSdkVersion());
  }
}
