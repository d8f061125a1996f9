/*
 * Writes the mUpdateAddressRequest field of a PushMessagingService. injectMembers takes a fresh
 * value from the provider on each call and assigns it through the static helper, which also
 * accepts a ready instance. The field is package-private, so this class in the same package can
 * write it directly.
 */
package com.melravel.handicalendar.whale2.push;

import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushMessagingService_MembersInjector implements MembersInjector<PushMessagingService> {
  private final Provider<UpdateAddressRequest> mUpdateAddressRequestProvider;

  public PushMessagingService_MembersInjector(Provider<UpdateAddressRequest> mUpdateAddressRequestProvider) {
    this.mUpdateAddressRequestProvider = mUpdateAddressRequestProvider;
  }

  public static MembersInjector<PushMessagingService> create(Provider<UpdateAddressRequest> mUpdateAddressRequestProvider) {
    return new PushMessagingService_MembersInjector(mUpdateAddressRequestProvider);
  }

  @Override
  public void injectMembers(PushMessagingService instance) {
    injectMUpdateAddressRequest(instance, mUpdateAddressRequestProvider.get());
  }

  public static void injectMUpdateAddressRequest(PushMessagingService instance, UpdateAddressRequest mUpdateAddressRequest) {
    instance.mUpdateAddressRequest = mUpdateAddressRequest;
  }
}
