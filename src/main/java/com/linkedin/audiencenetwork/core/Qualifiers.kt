package com.linkedin.audiencenetwork.core

import javax.inject.Qualifier

/** Tells the default, main and IO coroutine contexts apart. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CoroutineContextType(val value: String)

/** Tells the bindings of one module (e.g. "CORE_MODULE") apart. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ModuleType(val value: String)

/** Tells the SDK's String and Boolean properties apart. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkProperty(val value: String)

/** The permit count of a provided Semaphore. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SemaphorePermits(val value: Int)
