/*
 * Supplies a Mutex to the dependency graph from the module's companion provider. Nothing is
 * cached, so each get() calls that provider again.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.sync.Mutex;

public final class CoreComponent_MainModule_Companion_ProvideMutexFactory implements Factory<Mutex> {
  @Override
  public Mutex get() {
    return provideMutex();
  }

  public static CoreComponent_MainModule_Companion_ProvideMutexFactory create() {
    return CoreComponent_MainModule_Companion_ProvideMutexFactory.InstanceHolder.INSTANCE;
  }

  public static Mutex provideMutex() {
    // Throws NullPointerException if the module returns null, so consumers never receive null.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideMutex());
  }

  /**
   * Lazy holder: INSTANCE is built on the first create() call, and every later call returns that
   * same factory.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideMutexFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideMutexFactory();
  }
}
