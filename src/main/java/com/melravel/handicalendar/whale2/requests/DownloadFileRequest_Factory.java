/*
 * Dagger factory for DownloadFileRequest. get asks both providers for a Retrofit and an
 * ErrorsHandler and builds a new request on each call. create wraps the providers, and newInstance
 * builds a request from given values.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DownloadFileRequest_Factory implements Factory<DownloadFileRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public DownloadFileRequest_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public DownloadFileRequest get() {
    // Providers are queried per call; whether values are shared depends on the providers.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static DownloadFileRequest_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new DownloadFileRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static DownloadFileRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new DownloadFileRequest(retrofit, errorsHandler);
  }
}
