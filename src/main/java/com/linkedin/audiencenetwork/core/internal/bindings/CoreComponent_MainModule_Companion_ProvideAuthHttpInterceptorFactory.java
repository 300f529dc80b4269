/*
 * Dagger factory for the HttpInterceptor binding: get() resolves the logger and the IO coroutine
 * context, then calls the module's companion provideAuthHttpInterceptor with the authentication
 * service still wrapped, and rejects a null result.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;

/**
 * The interceptor gets the authentication service as its Provider, read on each request, so it
 * can be built from the component's delegate.
 */
public final class CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory implements Factory<HttpInterceptor> {
  private final Provider<Logger> loggerProvider;

  private final Provider<AuthenticationService> authenticationServiceProvider;

  private final Provider<CoroutineContext> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(Provider<Logger> loggerProvider, Provider<AuthenticationService> authenticationServiceProvider, Provider<CoroutineContext> ioCoroutineContextProvider) {
    this.loggerProvider = loggerProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public HttpInterceptor get() {
    // authenticationServiceProvider is passed without .get(), so creating an interceptor neither
    // creates nor looks up an authentication service; that lookup is left to the interceptor.
    return provideAuthHttpInterceptor(loggerProvider.get(), authenticationServiceProvider, ioCoroutineContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory create(Provider<Logger> loggerProvider, Provider<AuthenticationService> authenticationServiceProvider, Provider<CoroutineContext> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(loggerProvider, authenticationServiceProvider, ioCoroutineContextProvider);
  }

  public static HttpInterceptor provideAuthHttpInterceptor(Logger logger, Provider<AuthenticationService> authenticationService, CoroutineContext ioCoroutineContext) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null interceptor never reaches a caller.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideAuthHttpInterceptor(logger, authenticationService, ioCoroutineContext));
  }
}
