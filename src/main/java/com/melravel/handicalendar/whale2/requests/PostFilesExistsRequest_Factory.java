/*
 * Creates PostFilesExistsRequest objects for Dagger. It stores providers for Retrofit and
 * ErrorsHandler, resolves them on each get(), and forwards them to the constructor via
 * newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PostFilesExistsRequest_Factory implements Factory<PostFilesExistsRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public PostFilesExistsRequest_Factory(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public PostFilesExistsRequest get() {
    // Every invocation resolves both providers and builds a new request.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Only stores the providers for later use by get().
   */
  public static PostFilesExistsRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new PostFilesExistsRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static PostFilesExistsRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new PostFilesExistsRequest(retrofit, errorsHandler);
  }
}
