/*
 * A Dagger factory for the Retrofit instance: get obtains an OkHttpClient from its provider and
 * passes it to WhaleAPIModule.createRetrofit, so the Retrofit is built on whichever client that
 * provider yields. The static createRetrofit lets callers that already hold a client skip the
 * factory.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class WhaleAPIModule_CreateRetrofitFactory implements Factory<Retrofit> {
  private final WhaleAPIModule module;

  /**
   * Kept as a Provider rather than a client, so the client is only obtained when get runs.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public WhaleAPIModule_CreateRetrofitFactory(WhaleAPIModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return createRetrofit(module, okHttpClientProvider.get());
  }

  public static WhaleAPIModule_CreateRetrofitFactory create(WhaleAPIModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new WhaleAPIModule_CreateRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit createRetrofit(WhaleAPIModule instance, OkHttpClient okHttpClient) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.createRetrofit(okHttpClient));
  }
}
