/*
 * Dagger members injector for WhaleSortableItemSyncClient. It holds one provider for each request
 * type and, in injectMembers, takes an instance from each and writes it straight into the client's
 * package-private fields. create builds an injector from the two providers, and the static inject
 * methods set each field separately.
 */
package com.melravel.handicalendar.sortable.localsortable.sync;

import com.melravel.handicalendar.whale2.requests.GetSortableItemsRequest;
import com.melravel.handicalendar.whale2.requests.PostSortableItemsRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WhaleSortableItemSyncClient_MembersInjector implements MembersInjector<WhaleSortableItemSyncClient> {
  private final Provider<PostSortableItemsRequest> mPostSortableItemsRequestProvider;

  private final Provider<GetSortableItemsRequest> mGetSortableItemsRequestProvider;

  public WhaleSortableItemSyncClient_MembersInjector(
      Provider<PostSortableItemsRequest> mPostSortableItemsRequestProvider,
      Provider<GetSortableItemsRequest> mGetSortableItemsRequestProvider) {
    this.mPostSortableItemsRequestProvider = mPostSortableItemsRequestProvider;
    this.mGetSortableItemsRequestProvider = mGetSortableItemsRequestProvider;
  }

  public static MembersInjector<WhaleSortableItemSyncClient> create(
      Provider<PostSortableItemsRequest> mPostSortableItemsRequestProvider,
      Provider<GetSortableItemsRequest> mGetSortableItemsRequestProvider) {
    return new WhaleSortableItemSyncClient_MembersInjector(
        mPostSortableItemsRequestProvider, mGetSortableItemsRequestProvider);
  }

  @Override
  public void injectMembers(WhaleSortableItemSyncClient instance) {
    // Each call asks both providers again, so whether several clients share one request object
    // depends on how the providers are scoped.
    injectMPostSortableItemsRequest(instance, mPostSortableItemsRequestProvider.get());
    injectMGetSortableItemsRequest(instance, mGetSortableItemsRequestProvider.get());
  }

  public static void injectMPostSortableItemsRequest(
      WhaleSortableItemSyncClient instance,
      PostSortableItemsRequest mPostSortableItemsRequest) {
    // Direct field assignment works only because this class is in the client's package and the
    // fields are not private.
    instance.mPostSortableItemsRequest = mPostSortableItemsRequest;
  }

  public static void injectMGetSortableItemsRequest(
      WhaleSortableItemSyncClient instance,
      GetSortableItemsRequest mGetSortableItemsRequest) {
    instance.mGetSortableItemsRequest = mGetSortableItemsRequest;
  }
}
