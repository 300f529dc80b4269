package com.linkedin.audiencenetwork.core.networking

import javax.inject.Qualifier

/** Tells HttpInterceptor bindings apart (e.g. "AUTHENTICATED"). */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class HttpInterceptorType(val value: String)
