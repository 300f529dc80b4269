/*
 * Supplies a ReentrantLock from the module's companion provider through one shared, stateless
 * factory. Every get() invokes the module again rather than reusing a lock from this factory.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.locks.ReentrantLock;

public final class CoreComponent_MainModule_Companion_ProvideReentrantLockFactory implements Factory<ReentrantLock> {
  @Override
  public ReentrantLock get() {
    return provideReentrantLock();
  }

  public static CoreComponent_MainModule_Companion_ProvideReentrantLockFactory create() {
    return CoreComponent_MainModule_Companion_ProvideReentrantLockFactory.InstanceHolder.INSTANCE;
  }

  public static ReentrantLock provideReentrantLock() {
    // A null from the module throws NullPointerException here instead of reaching the consumer.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideReentrantLock());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideReentrantLockFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideReentrantLockFactory();
  }
}
