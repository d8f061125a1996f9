/*
 * Provides UpdateAddressRequest objects for injection, pairing a Retrofit provider with an
 * ErrorsHandler provider.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UpdateAddressRequest_Factory implements Factory<UpdateAddressRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public UpdateAddressRequest_Factory(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public UpdateAddressRequest get() {
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Wraps the providers without calling them, so no Retrofit or ErrorsHandler is fetched until
   * get() runs.
   */
  public static UpdateAddressRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new UpdateAddressRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Builds the request straight from values the caller supplies, through the same constructor call
   * that get() uses.
   */
  public static UpdateAddressRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new UpdateAddressRequest(retrofit, errorsHandler);
  }
}
