/*
 * Provides Whale2LogOutRequest objects for injection from a Retrofit provider and an ErrorsHandler
 * provider.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class Whale2LogOutRequest_Factory implements Factory<Whale2LogOutRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public Whale2LogOutRequest_Factory(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public Whale2LogOutRequest get() {
    // Fetches both dependencies from their providers and builds a new request on each call.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static Whale2LogOutRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    // Stores the providers without calling them.
    return new Whale2LogOutRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static Whale2LogOutRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    // Constructs the request directly from given values, as get() does after looking up its
    // providers.
    return new Whale2LogOutRequest(retrofit, errorsHandler);
  }
}
