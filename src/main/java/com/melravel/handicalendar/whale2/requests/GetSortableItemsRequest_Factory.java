/*
 * Produces GetSortableItemsRequest instances for Dagger. It keeps providers for Retrofit and
 * ErrorsHandler and resolves both each time get() is invoked, then constructs the request through
 * newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetSortableItemsRequest_Factory implements Factory<GetSortableItemsRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetSortableItemsRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetSortableItemsRequest get() {
    // Each call resolves both providers and returns a newly built request object.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static GetSortableItemsRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetSortableItemsRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Builds the request directly from dependencies the caller already holds, with no providers
   * involved.
   */
  public static GetSortableItemsRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetSortableItemsRequest(retrofit, errorsHandler);
  }
}
