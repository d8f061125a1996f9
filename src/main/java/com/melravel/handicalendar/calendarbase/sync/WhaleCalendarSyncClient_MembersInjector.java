/*
 * Injects a WhaleCalendarSyncClient by taking one instance from each of two providers and
 * assigning it straight to the client's package-visible fields.
 */
package com.melravel.handicalendar.calendarbase.sync;

import com.melravel.handicalendar.whale2.requests.GetActivitiesRequest;
import com.melravel.handicalendar.whale2.requests.PostActivitiesRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the fields directly, which works because it lives in the client's package and the fields
 * have no access modifier.
 */
public final class WhaleCalendarSyncClient_MembersInjector implements MembersInjector<WhaleCalendarSyncClient> {
  private final Provider<PostActivitiesRequest> mPostActivitiesRequestProvider;

  private final Provider<GetActivitiesRequest> mGetActivitiesRequestProvider;

  public WhaleCalendarSyncClient_MembersInjector(
      Provider<PostActivitiesRequest> mPostActivitiesRequestProvider, Provider<GetActivitiesRequest> mGetActivitiesRequestProvider) {
    this.mPostActivitiesRequestProvider = mPostActivitiesRequestProvider;
    this.mGetActivitiesRequestProvider = mGetActivitiesRequestProvider;
  }

  public static MembersInjector<WhaleCalendarSyncClient> create(
      Provider<PostActivitiesRequest> mPostActivitiesRequestProvider, Provider<GetActivitiesRequest> mGetActivitiesRequestProvider) {
    return new WhaleCalendarSyncClient_MembersInjector(mPostActivitiesRequestProvider, mGetActivitiesRequestProvider);
  }

  /**
   * get() is called on both providers on every injection, so whether clients share request objects
   * depends on the providers' scope.
   */
  @Override
  public void injectMembers(WhaleCalendarSyncClient instance) {
    injectMPostActivitiesRequest(instance, mPostActivitiesRequestProvider.get());
    injectMGetActivitiesRequest(instance, mGetActivitiesRequestProvider.get());
  }

  /**
   * Static so that callers can set this one field without building an injector.
   */
  public static void injectMPostActivitiesRequest(
      WhaleCalendarSyncClient instance, PostActivitiesRequest mPostActivitiesRequest) {
    instance.mPostActivitiesRequest = mPostActivitiesRequest;
  }

  public static void injectMGetActivitiesRequest(
      WhaleCalendarSyncClient instance, GetActivitiesRequest mGetActivitiesRequest) {
    instance.mGetActivitiesRequest = mGetActivitiesRequest;
  }
}
