/*
 * Sets the injected BaseDataRequest field on DownloadInstallFilesActivity. The value comes from a
 * Provider, and the activity calls this through the application component in onCreate.
 */
package com.melravel.handicalendar.configuration;

import com.melravel.handicalendar.whale2.requests.BaseDataRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadInstallFilesActivity_MembersInjector implements MembersInjector<DownloadInstallFilesActivity> {
  private final Provider<BaseDataRequest> mBaseDataRequestProvider;

  public DownloadInstallFilesActivity_MembersInjector(Provider<BaseDataRequest> mBaseDataRequestProvider) {
    this.mBaseDataRequestProvider = mBaseDataRequestProvider;
  }

  public static MembersInjector<DownloadInstallFilesActivity> create(Provider<BaseDataRequest> mBaseDataRequestProvider) {
    return new DownloadInstallFilesActivity_MembersInjector(mBaseDataRequestProvider);
  }

  @Override
  public void injectMembers(DownloadInstallFilesActivity instance) {
    // A value is taken from the provider on each injection.
    injectMBaseDataRequest(instance, mBaseDataRequestProvider.get());
  }

  public static void injectMBaseDataRequest(DownloadInstallFilesActivity instance,
      BaseDataRequest mBaseDataRequest) {
    // Writes the field directly, so the field in the activity must stay non-private.
    instance.mBaseDataRequest = mBaseDataRequest;
  }
}
