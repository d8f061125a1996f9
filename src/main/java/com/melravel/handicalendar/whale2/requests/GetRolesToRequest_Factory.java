/*
 * Creates GetRolesToRequest objects for Dagger from a Retrofit provider and an ErrorsHandler
 * provider. It resolves both on each get() and forwards them to the public constructor through
 * newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetRolesToRequest_Factory implements Factory<GetRolesToRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetRolesToRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetRolesToRequest get() {
    // A new GetRolesToRequest is built on every call; only the scoping of the provided bindings
    // decides whether its dependencies are shared.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Wraps the two providers without resolving them.
   */
  public static GetRolesToRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetRolesToRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetRolesToRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetRolesToRequest(retrofit, errorsHandler);
  }
}
