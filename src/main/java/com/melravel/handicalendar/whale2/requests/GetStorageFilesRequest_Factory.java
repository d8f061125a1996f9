/*
 * Gives Dagger a way to build GetStorageFilesRequest. It stores providers for Retrofit and
 * ErrorsHandler and reads both each time get() runs, passing them on through newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetStorageFilesRequest_Factory implements Factory<GetStorageFilesRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetStorageFilesRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetStorageFilesRequest get() {
    // The providers are queried per call, and a new GetStorageFilesRequest is built every time.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Stores the providers only; no dependency is resolved at this point.
   */
  public static GetStorageFilesRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetStorageFilesRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetStorageFilesRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetStorageFilesRequest(retrofit, errorsHandler);
  }
}
