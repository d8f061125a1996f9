/*
 * Dagger factory for DownloadFileBySha1Request. get pulls a Retrofit and an ErrorsHandler from
 * their providers and builds a new request on each call. create wraps the two providers, and
 * newInstance builds a request from ready values.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DownloadFileBySha1Request_Factory implements Factory<DownloadFileBySha1Request> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public DownloadFileBySha1Request_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public DownloadFileBySha1Request get() {
    // Both providers are queried on every get, so instances are not shared unless the providers
    // themselves return shared objects.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static DownloadFileBySha1Request_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new DownloadFileBySha1Request_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static DownloadFileBySha1Request newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new DownloadFileBySha1Request(retrofit, errorsHandler);
  }
}
