/*
 * Supplies PostActivitiesRequest to Dagger. It keeps providers for Retrofit and ErrorsHandler and
 * resolves both on every get() before constructing the request through newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PostActivitiesRequest_Factory implements Factory<PostActivitiesRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public PostActivitiesRequest_Factory(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public PostActivitiesRequest get() {
    // Dependencies are pulled fresh from the providers each time, and a new request object is
    // returned.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static PostActivitiesRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new PostActivitiesRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Builds the request straight from the given dependencies, bypassing the providers.
   */
  public static PostActivitiesRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new PostActivitiesRequest(retrofit, errorsHandler);
  }
}
