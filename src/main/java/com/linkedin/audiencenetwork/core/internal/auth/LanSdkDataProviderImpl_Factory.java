/*
 * Dagger factory that builds a LanSdkDataProviderImpl from the app id, client version, SDK version
 * and an AuthenticationService, all resolved in get(), so each call makes a new data provider.
 * This is the eager side of the cycle with AuthenticationServiceImpl_Factory: here the service is
 * taken as an instance, and the loop is broken on the authentication side, where the data provider
 * stays behind a Provider.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a LanSdkDataProviderImpl; the authentication service is resolved on get(), after the component set its delegate.
 */
public final class LanSdkDataProviderImpl_Factory implements Factory<LanSdkDataProviderImpl> {
  /**
   * The three String providers share one type and differ only by position; the component's
   * qualifiers decide which value each receives, so swapping two compiles without warning and
   * sends the wrong field to the server.
   */
  private final Provider<String> clientAppIdProvider;

  private final Provider<String> clientVersionProvider;

  private final Provider<String> lanSdkVersionProvider;

  private final Provider<AuthenticationService> authenticationServiceProvider;

  public LanSdkDataProviderImpl_Factory(Provider<String> clientAppIdProvider, Provider<String> clientVersionProvider, Provider<String> lanSdkVersionProvider, Provider<AuthenticationService> authenticationServiceProvider) {
    this.clientAppIdProvider = clientAppIdProvider;
    this.clientVersionProvider = clientVersionProvider;
    this.lanSdkVersionProvider = lanSdkVersionProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
  }

  @Override
  public LanSdkDataProviderImpl get() {
    // Whether each call gets the same authentication service or a new one depends on the provider
    // the component supplies, not on this factory.
    return newInstance(clientAppIdProvider.get(), clientVersionProvider.get(), lanSdkVersionProvider.get(), authenticationServiceProvider.get());
  }

  public static LanSdkDataProviderImpl_Factory create(Provider<String> clientAppIdProvider, Provider<String> clientVersionProvider, Provider<String> lanSdkVersionProvider, Provider<AuthenticationService> authenticationServiceProvider) {
    return new LanSdkDataProviderImpl_Factory(clientAppIdProvider, clientVersionProvider, lanSdkVersionProvider, authenticationServiceProvider);
  }

  public static LanSdkDataProviderImpl newInstance(String clientAppId, String clientVersion, String lanSdkVersion, AuthenticationService authenticationService) {
    return new LanSdkDataProviderImpl(clientAppId, clientVersion, lanSdkVersion, authenticationService);
  }
}
