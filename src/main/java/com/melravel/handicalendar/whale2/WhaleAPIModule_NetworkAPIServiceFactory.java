/*
 * Supplies WhaleAPI by taking a Retrofit from its provider at each get and passing it to
 * networkAPIService. Because the provider is asked every time, whether services share one Retrofit
 * depends on what that provider returns. A null from the module method fails with
 * NullPointerException.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleAPIModule_NetworkAPIServiceFactory implements Factory<WhaleAPI> {
  private final WhaleAPIModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WhaleAPIModule_NetworkAPIServiceFactory(WhaleAPIModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WhaleAPI get() {
    return networkAPIService(module, retrofitProvider.get());
  }

  public static WhaleAPIModule_NetworkAPIServiceFactory create(WhaleAPIModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WhaleAPIModule_NetworkAPIServiceFactory(module, retrofitProvider);
  }

  public static WhaleAPI networkAPIService(WhaleAPIModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.networkAPIService(retrofit));
  }
}
