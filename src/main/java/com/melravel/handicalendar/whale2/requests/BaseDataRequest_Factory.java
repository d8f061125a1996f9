/*
 * Dagger factory for BaseDataRequest. get builds a new instance each time from a Retrofit taken
 * from the provider, create wraps a provider, and newInstance builds one directly from a given
 * Retrofit.
 */
package com.melravel.handicalendar.whale2.requests;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BaseDataRequest_Factory implements Factory<BaseDataRequest> {
  private final Provider<Retrofit> retrofitProvider;

  public BaseDataRequest_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BaseDataRequest get() {
    return newInstance(retrofitProvider.get());
  }

  public static BaseDataRequest_Factory create(Provider<Retrofit> retrofitProvider) {
    return new BaseDataRequest_Factory(retrofitProvider);
  }

  public static BaseDataRequest newInstance(Retrofit retrofit) {
    return new BaseDataRequest(retrofit);
  }
}
