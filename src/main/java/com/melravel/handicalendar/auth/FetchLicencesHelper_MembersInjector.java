/*
 * Dagger members injector for FetchLicencesHelper. It keeps a Provider and, on injectMembers, asks
 * it for a GetUserLicenseRequest and assigns the result directly to the helper's field.
 */
package com.melravel.handicalendar.auth;

import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FetchLicencesHelper_MembersInjector implements MembersInjector<FetchLicencesHelper> {
  private final Provider<GetUserLicenseRequest> mGetUserLicenseRequestProvider;

  public FetchLicencesHelper_MembersInjector(
      Provider<GetUserLicenseRequest> mGetUserLicenseRequestProvider) {
    this.mGetUserLicenseRequestProvider = mGetUserLicenseRequestProvider;
  }

  public static MembersInjector<FetchLicencesHelper> create(
      Provider<GetUserLicenseRequest> mGetUserLicenseRequestProvider) {
    return new FetchLicencesHelper_MembersInjector(mGetUserLicenseRequestProvider);
  }

  @Override
  public void injectMembers(FetchLicencesHelper instance) {
    // Each injection calls get() again, so whether helpers share one request object depends on the
    // provider's scope.
    injectMGetUserLicenseRequest(instance, mGetUserLicenseRequestProvider.get());
  }

  public static void injectMGetUserLicenseRequest(
      FetchLicencesHelper instance, GetUserLicenseRequest mGetUserLicenseRequest) {
    // Writes the field directly, so the field must stay non-private and visible within this
    // package.
    instance.mGetUserLicenseRequest = mGetUserLicenseRequest;
  }
}
