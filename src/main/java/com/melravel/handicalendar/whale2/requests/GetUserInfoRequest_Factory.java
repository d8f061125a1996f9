/*
 * Builds GetUserInfoRequest objects for Dagger from providers of Retrofit and ErrorsHandler. It
 * resolves both on each get() and then calls the public constructor through newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetUserInfoRequest_Factory implements Factory<GetUserInfoRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetUserInfoRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetUserInfoRequest get() {
    // A new request is constructed per call; whether the Retrofit and ErrorsHandler are shared
    // depends on their binding scopes.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static GetUserInfoRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetUserInfoRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Direct construction for callers that already have both dependencies.
   */
  public static GetUserInfoRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetUserInfoRequest(retrofit, errorsHandler);
  }
}
