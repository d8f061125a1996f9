/*
 * Builds PostStorageFilesRequest objects for injection from a Retrofit provider and an
 * ErrorsHandler provider. get() pulls one value from each provider and hands them to newInstance,
 * while create() only wraps the two providers in a new factory.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PostStorageFilesRequest_Factory implements Factory<PostStorageFilesRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public PostStorageFilesRequest_Factory(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public PostStorageFilesRequest get() {
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static PostStorageFilesRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new PostStorageFilesRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Bypasses the providers, so a caller that already holds a Retrofit and an ErrorsHandler can
   * build the request directly.
   */
  public static PostStorageFilesRequest newInstance(Retrofit retrofit,
      ErrorsHandler errorsHandler) {
    return new PostStorageFilesRequest(retrofit, errorsHandler);
  }
}
