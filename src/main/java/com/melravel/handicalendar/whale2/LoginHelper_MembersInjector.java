/*
 * Sets LoginHelper's three injected request fields from providers. injectMembers asks each
 * provider for a value on every call, so each helper gets whatever instance its provider returns.
 * The static inject methods set a single field each, and injectMembers calls them in turn; they
 * can also be called alone. They assign the fields directly, which is why those fields in
 * LoginHelper cannot be private.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginHelper_MembersInjector implements MembersInjector<LoginHelper> {
  private final Provider<Whale2LogInRequest> mLogInRequestProvider;

  private final Provider<GetUserInfoRequest> mUserInfoRequestProvider;

  private final Provider<GetUserLicenseRequest> mLicenseRequestProvider;

  public LoginHelper_MembersInjector(Provider<Whale2LogInRequest> mLogInRequestProvider,
      Provider<GetUserInfoRequest> mUserInfoRequestProvider,
      Provider<GetUserLicenseRequest> mLicenseRequestProvider) {
    this.mLogInRequestProvider = mLogInRequestProvider;
    this.mUserInfoRequestProvider = mUserInfoRequestProvider;
    this.mLicenseRequestProvider = mLicenseRequestProvider;
  }

  public static MembersInjector<LoginHelper> create(
      Provider<Whale2LogInRequest> mLogInRequestProvider,
      Provider<GetUserInfoRequest> mUserInfoRequestProvider,
      Provider<GetUserLicenseRequest> mLicenseRequestProvider) {
    return new LoginHelper_MembersInjector(
        mLogInRequestProvider, mUserInfoRequestProvider, mLicenseRequestProvider);
  }

  /**
   * Runs when LoginHelper's constructor calls the component's inject method, before the listener
   * is stored.
   */
  @Override
  public void injectMembers(LoginHelper instance) {
    injectMLogInRequest(instance, mLogInRequestProvider.get());
    injectMUserInfoRequest(instance, mUserInfoRequestProvider.get());
    injectMLicenseRequest(instance, mLicenseRequestProvider.get());
  }

  public static void injectMLogInRequest(LoginHelper instance,
      Whale2LogInRequest mLogInRequest) {
    instance.mLogInRequest = mLogInRequest;
  }

  public static void injectMUserInfoRequest(LoginHelper instance,
      GetUserInfoRequest mUserInfoRequest) {
    instance.mUserInfoRequest = mUserInfoRequest;
  }

  public static void injectMLicenseRequest(LoginHelper instance,
      GetUserLicenseRequest mLicenseRequest) {
    instance.mLicenseRequest = mLicenseRequest;
  }
}
