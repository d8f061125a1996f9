/*
 * Sets UserSupportersHelper's injected roles request from a provider. injectMembers asks the
 * provider once per call and assigns the value directly to the package-visible field through the
 * static method, which can also be used on its own.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.requests.GetRolesToRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserSupportersHelper_MembersInjector implements MembersInjector<UserSupportersHelper> {
  private final Provider<GetRolesToRequest> mGetRolesToRequestProvider;

  public UserSupportersHelper_MembersInjector(
      Provider<GetRolesToRequest> mGetRolesToRequestProvider) {
    this.mGetRolesToRequestProvider = mGetRolesToRequestProvider;
  }

  public static MembersInjector<UserSupportersHelper> create(
      Provider<GetRolesToRequest> mGetRolesToRequestProvider) {
    return new UserSupportersHelper_MembersInjector(mGetRolesToRequestProvider);
  }

  /**
   * Runs from UserSupportersHelper's constructor, so the request is set before getUserRolesTo can
   * use it.
   */
  @Override
  public void injectMembers(UserSupportersHelper instance) {
    injectMGetRolesToRequest(instance, mGetRolesToRequestProvider.get());
  }

  public static void injectMGetRolesToRequest(UserSupportersHelper instance,
      GetRolesToRequest mGetRolesToRequest) {
    instance.mGetRolesToRequest = mGetRolesToRequest;
  }
}
