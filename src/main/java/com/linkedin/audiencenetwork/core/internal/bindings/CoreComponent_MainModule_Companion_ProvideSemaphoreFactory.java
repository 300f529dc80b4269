/*
 * Supplies a coroutine Semaphore from the module's companion provider. The factory holds no
 * fields, so the same lazily created instance returned by create() serves every binding.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.sync.Semaphore;

public final class CoreComponent_MainModule_Companion_ProvideSemaphoreFactory implements Factory<Semaphore> {
  @Override
  public Semaphore get() {
    return provideSemaphore();
  }

  public static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory create() {
    return CoreComponent_MainModule_Companion_ProvideSemaphoreFactory.InstanceHolder.INSTANCE;
  }

  public static Semaphore provideSemaphore() {
    // Rejects a null module result with NullPointerException. Nothing is cached, so two calls run
    // the module twice.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideSemaphore());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideSemaphoreFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideSemaphoreFactory();
  }
}
