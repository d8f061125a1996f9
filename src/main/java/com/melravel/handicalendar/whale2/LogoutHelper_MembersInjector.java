/*
 * Sets LogoutHelper's injected logout request from a provider. injectMembers asks the provider for
 * a value on each call and assigns it directly to the package-visible field, through the static
 * method that can also be called alone.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.requests.Whale2LogOutRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogoutHelper_MembersInjector implements MembersInjector<LogoutHelper> {
  private final Provider<Whale2LogOutRequest> mLogoutRequestProvider;

  public LogoutHelper_MembersInjector(Provider<Whale2LogOutRequest> mLogoutRequestProvider) {
    this.mLogoutRequestProvider = mLogoutRequestProvider;
  }

  public static MembersInjector<LogoutHelper> create(
      Provider<Whale2LogOutRequest> mLogoutRequestProvider) {
    return new LogoutHelper_MembersInjector(mLogoutRequestProvider);
  }

  @Override
  public void injectMembers(LogoutHelper instance) {
    injectMLogoutRequest(instance, mLogoutRequestProvider.get());
  }

  public static void injectMLogoutRequest(LogoutHelper instance,
      Whale2LogOutRequest mLogoutRequest) {
    instance.mLogoutRequest = mLogoutRequest;
  }
}
