/*
 * Supplies PostSortableItemsRequest objects for injection. The factory keeps a Retrofit provider
 * and an ErrorsHandler provider. Each get() asks both providers for a value and passes the pair to
 * newInstance, which calls the request constructor.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PostSortableItemsRequest_Factory implements Factory<PostSortableItemsRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public PostSortableItemsRequest_Factory(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public PostSortableItemsRequest get() {
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static PostSortableItemsRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new PostSortableItemsRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static PostSortableItemsRequest newInstance(Retrofit retrofit,
      ErrorsHandler errorsHandler) {
    return new PostSortableItemsRequest(retrofit, errorsHandler);
  }
}
