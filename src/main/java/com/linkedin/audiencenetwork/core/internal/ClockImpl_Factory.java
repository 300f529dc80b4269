/*
 * Dagger factory for ClockImpl, which needs no inputs, so create() hands back one shared factory
 * while each get() still builds a new clock.
 */
package com.linkedin.audiencenetwork.core.internal;

import dagger.internal.Factory;

/**
 * Builds a ClockImpl on each get(); stateless, so one shared factory.
 */
public final class ClockImpl_Factory implements Factory<ClockImpl> {
  @Override
  public ClockImpl get() {
    return newInstance();
  }

  public static ClockImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClockImpl newInstance() {
    return new ClockImpl();
  }

  /**
   * The holder class is loaded only when create() first touches it, so the shared factory is built
   * once, on first use.
   */
  private static final class InstanceHolder {
    private static final ClockImpl_Factory INSTANCE = new ClockImpl_Factory();
  }
}
