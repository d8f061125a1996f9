/*
 * Provides Whale2LogInRequest objects for injection. The factory keeps providers for an
 * OkHttpClient builder, a Retrofit builder and an ErrorsHandler. get() takes one value from each
 * provider, in that order, and passes them to newInstance, while create() only wraps the three
 * providers.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class Whale2LogInRequest_Factory implements Factory<Whale2LogInRequest> {
  private final Provider<OkHttpClient.Builder> clientBuilderProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public Whale2LogInRequest_Factory(Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.clientBuilderProvider = clientBuilderProvider;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public Whale2LogInRequest get() {
    return newInstance(clientBuilderProvider.get(), retrofitBuilderProvider.get(), errorsHandlerProvider.get());
  }

  public static Whale2LogInRequest_Factory create(Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new Whale2LogInRequest_Factory(clientBuilderProvider, retrofitBuilderProvider, errorsHandlerProvider);
  }

  /**
   * Builds the request directly from existing builders and an existing handler, skipping the
   * providers.
   */
  public static Whale2LogInRequest newInstance(OkHttpClient.Builder clientBuilder,
      Retrofit.Builder retrofitBuilder, ErrorsHandler errorsHandler) {
    return new Whale2LogInRequest(clientBuilder, retrofitBuilder, errorsHandler);
  }
}
