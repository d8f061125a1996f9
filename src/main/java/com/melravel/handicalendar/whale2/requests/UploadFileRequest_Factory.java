package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory that builds a new UploadFileRequest on every get(). It holds providers rather
 * than instances, so dependencies are resolved only when a request is built.
 */
public final class UploadFileRequest_Factory implements Factory<UploadFileRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public UploadFileRequest_Factory(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public UploadFileRequest get() {
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static UploadFileRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new UploadFileRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Builds from ready instances without the providers.
   */
  public static UploadFileRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new UploadFileRequest(retrofit, errorsHandler);
  }
}
