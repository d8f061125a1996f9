/*
 * Dagger factory for GetActivitiesRequest. get takes a Retrofit and an ErrorsHandler from their
 * providers and builds a new request each time. create wraps the providers, and newInstance builds
 * a request directly from ready values.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetActivitiesRequest_Factory implements Factory<GetActivitiesRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetActivitiesRequest_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetActivitiesRequest get() {
    // Both providers are asked again on every call to get.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static GetActivitiesRequest_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetActivitiesRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetActivitiesRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetActivitiesRequest(retrofit, errorsHandler);
  }
}
