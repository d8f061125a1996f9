/*
 * Supplies a BaseDataRequest on demand. It fetches a Retrofit from its provider and hands it to
 * WhaleModule.getBaseDataRequest, and fails if that method returns null.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.requests.BaseDataRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleModule_GetBaseDataRequestFactory implements Factory<BaseDataRequest> {
  private final WhaleModule module;

  /**
   * A provider is kept instead of a Retrofit, so the Retrofit is resolved each time get() runs
   * rather than once at construction.
   */
  private final Provider<Retrofit> retrofitProvider;

  public WhaleModule_GetBaseDataRequestFactory(
      WhaleModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BaseDataRequest get() {
    return getBaseDataRequest(module, retrofitProvider.get());
  }

  public static WhaleModule_GetBaseDataRequestFactory create(
      WhaleModule module, Provider<Retrofit> retrofitProvider) {
    return new WhaleModule_GetBaseDataRequestFactory(module, retrofitProvider);
  }

  public static BaseDataRequest getBaseDataRequest(WhaleModule instance, Retrofit retrofit) {
    // Throws NullPointerException if the module method returns null, since this binding is not
    // nullable.
    return Preconditions.checkNotNullFromProvides(instance.getBaseDataRequest(retrofit));
  }
}
