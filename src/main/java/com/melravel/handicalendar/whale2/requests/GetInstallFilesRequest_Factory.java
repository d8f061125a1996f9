/*
 * Dagger factory for GetInstallFilesRequest. get pulls a Retrofit and an ErrorsHandler from their
 * providers and builds a new request per call. create wraps the providers, and newInstance builds
 * a request from given values.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetInstallFilesRequest_Factory implements Factory<GetInstallFilesRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetInstallFilesRequest_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetInstallFilesRequest get() {
    // Providers are queried on every get, so each call yields a separate request object.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static GetInstallFilesRequest_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetInstallFilesRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetInstallFilesRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetInstallFilesRequest(retrofit, errorsHandler);
  }
}
