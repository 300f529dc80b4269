/*
 * Dagger factory with no inputs, so create() returns one shared instance from InstanceHolder,
 * while get() calls the module's provideCalendar each time and rejects a null result.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.Calendar;

/**
 * Unscoped: each call gives a new Calendar for the current moment.
 */
public final class CoreComponent_MainModule_Companion_ProvideCalendarFactory implements Factory<Calendar> {
  @Override
  public Calendar get() {
    return provideCalendar();
  }

  public static CoreComponent_MainModule_Companion_ProvideCalendarFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Loaded on the first create(), so the shared factory is built once, when first needed.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideCalendarFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideCalendarFactory();
  }

  public static Calendar provideCalendar() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCalendar());
  }
}
